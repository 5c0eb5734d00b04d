/*
 * Stand-in for the ad service's request; see AdView.
 */
package com.google.ads;

/**
 * Empty here, while the library's request carries options such as test devices.
 */
public class AdRequest {
}
