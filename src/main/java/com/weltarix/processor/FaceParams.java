/*
 * Declares an empty public class in the processor package.
 */
package com.weltarix.processor;

public class FaceParams
{
}
