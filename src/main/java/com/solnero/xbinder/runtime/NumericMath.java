/*
 * Integer logarithms and powers of ten for doubles. intLog10 builds on the other two: it estimates
 * the decimal exponent from the binary exponent that intLog2 reads out of the IEEE 754 bits, then
 * corrects that estimate once against pow10.
 */
package com.solnero.xbinder.runtime;

class NumericMath
{
    private static final double powersOfTen[] = {
        1e1,        1e2,        1e4,        1e8,
        1e16,       1e32,       1e64,       1e128,      1e256
    };

    // computes the log2 of the specified double and returns the integer part
    // without additional rounding.  If the value is a pure power of two,
    // then the exact value is returned.  So, intLog2(8) = 3.
    public static int intLog2(double value)
    {
        if (value <= 0)
            throw new IllegalArgumentException("value must be non-zero positive");
        if (Double.isNaN(value))
            throw new IllegalArgumentException("NaN not allowed");
        if (Double.isInfinite(value))
            throw new IllegalArgumentException("infinities not allowed");

        long rep = Double.doubleToLongBits(value);
        // The value is positive, so the sign bit is clear and the shift leaves only the 11-bit
        // biased exponent. For 8.0 that is 1026, giving 3.
        int exponent = (int)(rep >> 52);
        // A subnormal is its mantissa bits times 2^-1074, so its log2 is that of the raw bits
        // minus 1074. The smallest one, with bits equal to 1, gives -1074.
        if (exponent == 0)
        {
            // this is a subnormal value, have to do more work
            exponent = intLog2(rep) - 1074;
        }
        else
        {
            exponent -= Double.MAX_EXPONENT;   // remove offset
        }

        return exponent;
    }

    // rounded down log2, found by testing bit masks from the highest down
    public static int intLog2(long value)
    {
        if (value <= 0)
            throw new IllegalArgumentException("value must be non-zero positive");

        final long[] maskTable = { 0x0000000000000002L, 0x000000000000000CL,
                0x00000000000000F0L, 0x000000000000FF00L, 0xFFFFFFFFFFFF0000L,
                0xFFFFFFFF00000000L };
        final int[] shiftTable = { 1, 2, 4, 8, 16, 32 };

        int y = 0;
        // Masks are tried from the widest down. Each hit shifts the value right and adds the shift
        // to y, so y ends at the index of the highest set bit. For 8, 0xC hits (y=2, value becomes
        // 2), then 0x2 hits (y=3).
        for (int i = maskTable.length - 1; i >= 0; i--)
        {
            // if (value & maskTable[i]) != 0
            if ((value & maskTable[i]) != 0)
            {
                value >>= shiftTable[i];
                y |= shiftTable[i];
            }
        }

        return y;       // rounded down log2
    }

    // Computes the floor base-10 logarithm of the specified value and returns
    // it as an integer.  The value must be non-zero, positive, and finite.
    public static int intLog10(double value)
    {
        if (value <= 0.0)
            throw new IllegalArgumentException("value must be non-zero positive");
        if (Double.isNaN(value))
            throw new IllegalArgumentException("NaN not allowed");
        if (Double.isInfinite(value))
            throw new IllegalArgumentException("infinities not allowed");

        final double log10Factor = 0.30102999566398119521373889472449;

        double log10Lb = log10Factor * intLog2(value);
        int result = (int)log10Lb;
        // The cast truncates toward zero, so a negative estimate is stepped down to its floor. For
        // 0.05, intLog2 is -5 and -5 times log10(2) is about -1.505; the cast gives -1, which is
        // lowered to -2.
        if (log10Lb < 0.0)
        {
            if (log10Lb < result)
                result--;
        }

        // The estimate from the rounded-down log2 can be one too small. For 1000, intLog2 gives 9
        // and 9 times 0.301 is about 2.709, so result is 2; since 1000 >= pow10(3), it becomes 3.
        if (value >= pow10(result + 1))
        {
            result++;
        }

        return result;
    }

    public static double pow10(int n)
    {
        // Without this return the loop would never exit, since n stays 0 and never reaches 1.
        if (n == 0)
            return 1;

        boolean numeratorIsAccumulator = n >= 0;
        if (!numeratorIsAccumulator)
            n = -n;

        int powerIndex = 0;
        double pv10Sqr = 10.0;
        double res = 1.0;
        while (true)
        {
            // Each set bit k of n multiplies in, or divides by, 10^(2^k). For 5 (binary 101), res
            // takes 10 and then 1e4, giving 1e5.
            if ((n & 1) == 1)
            {
                if (numeratorIsAccumulator)
                    res *= pv10Sqr;
                else
                    res /= pv10Sqr;
            }

            if (n == 1) break;
            n >>= 1;

            // take the exact squares from the table while they last
            if (powerIndex <= 7)
                pv10Sqr = powersOfTen[++powerIndex];
            else
                pv10Sqr *= pv10Sqr;
        }

        return res;
    }
}
