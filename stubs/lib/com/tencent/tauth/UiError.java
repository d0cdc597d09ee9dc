// A stand-in for the Tencent QQ SDK (com.tencent.tauth), written from the app's calls.
package com.tencent.tauth;

public class UiError {
}
