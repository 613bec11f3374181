// Stand-in for com.arcsoft.face.VersionInfo (ArcFace, not served).
package com.arcsoft.face;

public class VersionInfo {
}
