// Declares the framework's Bundle for aidl, which finds no framework.aidl here.
package android.os;

parcelable Bundle;
