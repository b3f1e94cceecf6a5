/*
 * Declares an empty final class with no fields or methods.
 */
package com.example.cryptoinvest;

public final class BackportMarker {
}
