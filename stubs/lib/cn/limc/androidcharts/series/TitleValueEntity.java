// A stand-in for Android-Charts (cn.limc.androidcharts), written from the app's calls.
package cn.limc.androidcharts.series;

/** One spoke of a radar chart: its title and its value. */
public class TitleValueEntity {

	String title;
	float value;

	public TitleValueEntity(String title, float value) {
		this.title = title;
		this.value = value;
	}

	public String getTitle() {
		return title;
	}

	public float getValue() {
		return value;
	}
}
