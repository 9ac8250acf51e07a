/*
 * Stand-in for Play's in-app review: the token of one review flow.
 */
package com.google.android.play.core.review;

public class ReviewInfo {}
