/*
 * Holds the wrong questions under data; each Question is Parcelable so it can be put into an
 * Intent or Bundle.
 */
package com.ixvara.report.bean;

import java.util.List;

import android.os.Parcel;
import android.os.Parcelable;

public class QuestionInfo {
	public List<Question> data;

	/**
	 * One wrong question. images is the picture's address, "" when there is none.
	 */
	public static class Question implements Parcelable {
		public long createAt;
		public String description;
		public String images;
		public int questionId;
		public int studentId;
		public int subjectId;
		public long updateAt;
		public int status;

		/**
		 * Leaves every field at its default value for callers that fill the fields directly.
		 */
		public Question() {
		}

		/**
		 * Reads in exactly the order writeToParcel writes: createAt, description, images,
		 * questionId, studentId, subjectId, updateAt, status. A field added to one method must be
		 * added at the same position in the other.
		 */
		private Question(Parcel in) {
			createAt = in.readLong();
			description = in.readString();
			images = in.readString();
			questionId = in.readInt();
			studentId = in.readInt();
			subjectId = in.readInt();
			updateAt = in.readLong();
			status = in.readInt();
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeLong(createAt);
			dest.writeString(description);
			dest.writeString(images);
			dest.writeInt(questionId);
			dest.writeInt(studentId);
			dest.writeInt(subjectId);
			dest.writeLong(updateAt);
			dest.writeInt(status);
		}

		@Override
		public int describeContents() {
			// Returns 0 because none of the fields is a file descriptor.
			return 0;
		}

		/**
		 * Parcel looks up a public static field named CREATOR to rebuild a Question, which it does
		 * through the private Parcel constructor.
		 */
		public static final Parcelable.Creator<Question> CREATOR = new Parcelable.Creator<Question>() {
			@Override
			public Question createFromParcel(Parcel in) {
				return new Question(in);
			}

			@Override
			public Question[] newArray(int size) {
				return new Question[size];
			}
		};
	}
}
