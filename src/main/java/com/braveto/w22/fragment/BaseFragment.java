/*
 * Declares an empty class with no fields or methods.
 */
package com.braveto.w22.fragment;

public class BaseFragment {
}
