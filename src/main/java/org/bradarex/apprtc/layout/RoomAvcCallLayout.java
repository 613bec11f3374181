/*
 * Declares an empty layout class with no fields or methods.
 */
package org.bradarex.apprtc.layout;

public class RoomAvcCallLayout {
}
