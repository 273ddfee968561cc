/*
 * Declares an empty package-private class.
 */
package com.braberex.model;

class Placeholder {
}
