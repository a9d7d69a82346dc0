/*
 * Declares an empty class with no fields or methods.
 */
package com.example.loxfromlu.adapter;

public class LightExAdapter {
}
