// Stand-in for Play's in-app review ReviewInfo (see ReviewManager).
package com.google.android.play.core.review;

public class ReviewInfo {
}
