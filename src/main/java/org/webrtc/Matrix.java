/*
 * Holds a 4x4 float matrix in one flat 16-element array in row-major order. Instances start as the
 * identity or as 16 given values. The static product builds a new matrix and leaves both operands
 * unchanged, while transpose and both set methods change the existing matrix. Since get() with no
 * arguments hands out the array itself, any holder of that array shares state with the matrix.
 */
package org.webrtc;

/**
 * A 4x4 matrix stored as an array of 16 floats.
 */
public class Matrix {
  /**
   * Row-major layout: row r, column c is at index r*4 + c, so the element in row 1, column 0 sits
   * at index 4. Every method here relies on this mapping.
   */
  private float[] elements = new float[16];

  /**
   *  Constructor - Creates identity matrix.
   */
  public Matrix() {
    // Indices 0, 5, 10 and 15 are the diagonal (r*4 + r) and get 1. The other twelve are set to 0
    // explicitly, although Java already zero-fills a new float array.
    elements[15] = 1.0f;
    elements[10] = 1.0f;
    elements[5] = 1.0f;
    elements[0] = 1.0f;
    elements[14] = 0.0f;
    elements[13] = 0.0f;
    elements[12] = 0.0f;
    elements[11] = 0.0f;
    elements[9] = 0.0f;
    elements[8] = 0.0f;
    elements[7] = 0.0f;
    elements[6] = 0.0f;
    elements[4] = 0.0f;
    elements[3] = 0.0f;
    elements[2] = 0.0f;
    elements[1] = 0.0f;
  }

  /**
   *  Creates a matrix from the given 16 elements.
   */
  public Matrix(float m00, float m01, float m02, float m03, float m10,
          float m11, float m12, float m13, float m20, float m21, float m22,
          float m23, float m30, float m31, float m32, float m33)
  {
      set( m00,  m01,  m02,  m03,
           m10,  m11,  m12,  m13,
           m20,  m21,  m22,  m23,
           m30,  m31,  m32,  m33);
  }

  /**
   * Multiplies two matrices and returns the product as a new matrix.
   */
  public static Matrix MULT(Matrix left, Matrix right)
  {
      // Each result entry (r,c) is the dot product of left row r (indices r*4..r*4+3) with right
      // column c (indices c, c+4, c+8, c+12). For example, the second argument, entry (0,1), is
      // left[0]*right[1] + left[1]*right[5] + left[2]*right[9] + left[3]*right[13]. The product is
      // left times right, and swapping the arguments generally gives a different matrix.
      return new Matrix (left.elements[0] * right.elements[0]  + left.elements[1] * right.elements[4]  + left.elements[2] * right.elements[8]  + left.elements[3] * right.elements[12],
                         left.elements[0] * right.elements[1]  + left.elements[1] * right.elements[5]  + left.elements[2] * right.elements[9]  + left.elements[3] * right.elements[13],
                         left.elements[0] * right.elements[2]  + left.elements[1] * right.elements[6]  + left.elements[2] * right.elements[10] + left.elements[3] * right.elements[14],
                         left.elements[0] * right.elements[3]  + left.elements[1] * right.elements[7]  + left.elements[2] * right.elements[11] + left.elements[3] * right.elements[15],
                         left.elements[4] * right.elements[0]  + left.elements[5] * right.elements[4]  + left.elements[6] * right.elements[8]  + left.elements[7] * right.elements[12],
                         left.elements[4] * right.elements[1]  + left.elements[5] * right.elements[5]  + left.elements[6] * right.elements[9]  + left.elements[7] * right.elements[13],
                         left.elements[4] * right.elements[2]  + left.elements[5] * right.elements[6]  + left.elements[6] * right.elements[10] + left.elements[7] * right.elements[14],
                         left.elements[4] * right.elements[3]  + left.elements[5] * right.elements[7]  + left.elements[6] * right.elements[11] + left.elements[7] * right.elements[15],
                         left.elements[8] * right.elements[0]  + left.elements[9] * right.elements[4]  + left.elements[10] * right.elements[8]  + left.elements[11] * right.elements[12],
                         left.elements[8] * right.elements[1]  + left.elements[9] * right.elements[5]  + left.elements[10] * right.elements[9]  + left.elements[11] * right.elements[13],
                         left.elements[8] * right.elements[2]  + left.elements[9] * right.elements[6]  + left.elements[10] * right.elements[10] + left.elements[11] * right.elements[14],
                         left.elements[8] * right.elements[3]  + left.elements[9] * right.elements[7]  + left.elements[10] * right.elements[11] + left.elements[11] * right.elements[15],
                         left.elements[12] * right.elements[0]  + left.elements[13] * right.elements[4]  + left.elements[14] * right.elements[8]  + left.elements[15] * right.elements[12],
                         left.elements[12] * right.elements[1]  + left.elements[13] * right.elements[5]  + left.elements[14] * right.elements[9]  + left.elements[15] * right.elements[13],
                         left.elements[12] * right.elements[2]  + left.elements[13] * right.elements[6]  + left.elements[14] * right.elements[10] + left.elements[15] * right.elements[14],
                         left.elements[12] * right.elements[3]  + left.elements[13] * right.elements[7]  + left.elements[14] * right.elements[11] + left.elements[15] * right.elements[15]);
  }

  /**
   * Retrieves the element at the given index.
   */
  public float get(int index) {
    // The index is the flat row-major position from 0 to 15. Anything outside that range makes the
    // array access throw ArrayIndexOutOfBoundsException.
    return elements[index];
  }

  /**
   * Retrieves the backing array of 16 elements.
   */
  public float[] get() {
    // Returns the field itself, not a copy, so writes into the returned array change this matrix
    // directly.
    return elements;
  }

  /**
   * Sets all 16 elements of the matrix.
   */
  public void set( float m00, float m01, float m02, float m03,
                   float m10, float m11, float m12, float m13,
                   float m20, float m21, float m22, float m23,
                   float m30, float m31, float m32, float m33)
  {
        // Argument mRC goes to index R*4 + C, so the arguments are read row by row; m12, for
        // example, lands at index 6.
        elements[0]  = m00;
        elements[1]  = m01;
        elements[2]  = m02;
        elements[3]  = m03;
        elements[4]  = m10;
        elements[5]  = m11;
        elements[6]  = m12;
        elements[7]  = m13;
        elements[8]  = m20;
        elements[9]  = m21;
        elements[10] = m22;
        elements[11] = m23;
        elements[12] = m30;
        elements[13] = m31;
        elements[14] = m32;
        elements[15] = m33;
  }

  /**
   * Sets the element at the given index.
   */
  public void set(int index, float value) {
    // Uses the same 0 to 15 flat index as get, and out-of-range values throw.
    elements[index] = value;
  }

  /**
   * Transposes the matrix in place.
   */
  public Matrix transpose()
  {
    // Swaps the six above-diagonal entries with their mirror entries: index r*4+c trades with
    // c*4+r, so 1 swaps with 4 and 11 with 14. The diagonal stays put.
    float temp;
    temp = elements[  1];
    elements[  1] = elements[  4];
    elements[  4] = temp;
    temp = elements[  2];
    elements[  2] = elements[  8];
    elements[  8] = temp;
    temp = elements[  3];
    elements[  3] = elements[ 12];
    elements[ 12] = temp;
    temp = elements[  6];
    elements[  6] = elements[  9];
    elements[  9] = temp;
    temp = elements[  7];
    elements[  7] = elements[ 13];
    elements[ 13] = temp;
    temp = elements[ 11];
    elements[ 11] = elements[ 14];
    elements[ 14] = temp;

    // Returning this allows chained calls, but the returned object is the same matrix, now
    // changed, not a transposed copy.
    return this;
  }

}
