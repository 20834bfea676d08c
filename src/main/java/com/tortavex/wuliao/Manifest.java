/*
 * Empty final class in the app package with no members.
 */
package com.tortavex.wuliao;

public final class Manifest {
}
