/*
 * Declares an empty class that has no fields or methods.
 */
package com.qx.wz.leone.location;

public class QxDr {
}
