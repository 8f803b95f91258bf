/*
 * An empty class with no fields or methods of its own.
 */
package com.obdavik.tech.utils;

public class CTimeService {
}
