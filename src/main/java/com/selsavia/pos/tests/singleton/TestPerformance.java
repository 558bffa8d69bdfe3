/*
 * Compares the time to reach a method through reflection in two ways, calling a static method
 * directly versus first obtaining an object through a no-argument method and calling doSomething
 * on it. main runs 25 trials, and each trial times four doStatic and four doSingleton runs in
 * alternating order and sums them per kind. It counts which kind's sum was larger, keeps grand
 * totals, then prints totals, the margin, counts with percentages and totalHits. The two target
 * classes are resolved lazily through loadClass and cached in static fields. A nonzero stopFlag
 * ends the loops early.
 */
package com.selsavia.pos.tests.singleton;

import java.lang.reflect.Method;
import java.util.Date;

public class TestPerformance {

    /**
     * Changed only by addHit and printed at the end of main.
     */
    private static int totalHits = 0;
    /**
     * markStart and markEnd set these; elapsedMillis throws NullPointerException if either is
     * still null.
     */
    private Date startTime = null;
    private Date endTime = null;
    /**
     * Loops run x from 0 to iterations inclusive, so 5000 yields 5001 reflective calls per run.
     */
    private int iterations = 0;
    private static int stamp = 0;
    /**
     * Both stay null until their first use in doStatic or doSingleton, then hold the loaded Class.
     */
    static Class testStaticMethodClass;
    static Class testSingletonClass;
    public static int stopFlag;
    /**
     * Index 0 names the accessor method, 1 the method to call, 2 the second target class and 24
     * the static target class; main uses the rest as console labels.
     */
    private static String[] strings = new String[]{toText(toChars("")), toText(toChars("")),
                                          toText(toChars("")),
                                          toText(toChars("")),
                                          toText(toChars("")), toText(toChars("")),
                                          toText(toChars("")),
                                          toText(toChars("")),
                                          toText(toChars("")),
                                          toText(toChars("")),
                                          toText(toChars("")),
                                          toText(toChars("")),
                                          toText(toChars("")),
                                          toText(toChars("")),
                                          toText(toChars("")),
                                          toText(toChars("")),
                                          toText(toChars("")),
                                          toText(toChars("")),
                                          toText(toChars("")), toText(toChars("")),
                                          toText(toChars("")),
                                          toText(toChars("")),
                                          toText(toChars("")),
                                          toText(toChars("")),
                                          toText(toChars(""))};

    public TestPerformance(int iterations) {
        this.iterations = iterations;
    }

    /**
     * getMethod treats a null parameter-type array as no parameters; a lookup, invocation or
     * ClassCastException failure is rethrown wrapped in RuntimeException and ends the timed loop.
     */
    private void invokeSingleton(String className, String methodName, Integer index) {
        try {
            Method method = Class.forName(className).getMethod(strings[0], null);
            ((TestSingleton)method.invoke(methodName, null)).doSomething();
        } catch (Exception exception) {
            throw new RuntimeException(exception);
        }
    }

    private void invokeStatic(String className, String methodName, Integer index) {
        try {
            // The class and method are resolved by name on every call, so lookup cost is part of
            // each timing; invoke with a null receiver requires the method to be static.
            Class clazz = Class.forName(className);
            Method method = clazz.getMethod(methodName, null);
            method.invoke(null, null);
        } catch (Exception exception) {
            throw new RuntimeException(exception);
        }
    }

    private void markStart() {
        startTime = new Date();
    }

    private void markEnd() {
        endTime = new Date();
    }

    /**
     * Millisecond difference between two Date readings, so its precision is bounded by the system
     * clock.
     */
    private long elapsedMillis() {
        return endTime.getTime() - startTime.getTime();
    }

    public long doStatic() {
        markStart();
        for (int x = 0; x <= iterations; ++x) {
            // The cached Class is turned back into a name that invokeStatic resolves again, and a
            // failed first load surfaces as NoClassDefFoundError from loadClass.
            invokeStatic((testStaticMethodClass == null ? ((testStaticMethodClass = loadClass(strings[24])))
                                                       : testStaticMethodClass).getName(), strings[1],
                         new Integer(x));
            if (stopFlag != 0) break;

        }


        markEnd();
        return elapsedMillis();
    }

    public long doSingleton() {
        markStart();
        for (int x = 0; x <= iterations; ++x) {
            invokeSingleton((testSingletonClass == null ? ((testSingletonClass = loadClass(strings[2]))) :
                            testSingletonClass).getName(), strings[1]
                            , new Integer(x));
            if (stopFlag != 0) break;

        }


        markEnd();
        return elapsedMillis();
    }

    public static void main(String[] args) {
        try {
            System.out.println(strings[23]);
            System.out.println(strings[10]);
            System.out.println(strings[23]);
            System.out.println(strings[16]);
            System.out.println(strings[3]);
            System.out.println(strings[23]);
            System.out.println(strings[20]);

            TestPerformance tester = new TestPerformance(5000);
            int trials = 25;
            int singletonWon = 0;
            int staticWon = 0;
            long staticGrandTotal = 0;
            long singletonGrandTotal = 0;
            // Within a trial the order alternates, so each kind runs first in two of the four
            // pairs.
            for (int x = 0; x < trials; ++x) {
                long staticTime = 0;
                long singletonTime = 0;

                staticTime += tester.doStatic();
                singletonTime += tester.doSingleton();
                ++stamp;

                singletonTime += tester.doSingleton();
                staticTime += tester.doStatic();
                ++stamp;

                staticTime += tester.doStatic();
                singletonTime += tester.doSingleton();
                ++stamp;

                singletonTime += tester.doSingleton();
                staticTime += tester.doStatic();
                ++stamp;

                staticGrandTotal += staticTime;
                singletonGrandTotal += singletonTime;
                // stamp rises five times per trial, so a full run leaves it at 125.
                ++stamp;

    // When the static sum is larger, the first message is printed, staticWon is counted and the
    // block exits; ties and smaller static sums go to the second message. With staticTime 120 and
    // singletonTime 95 the margin printed is 25.
    result:
                {
                    if (staticTime > singletonTime) {
                        System.out.println(strings[13] + x + strings[5]
                                            + (staticTime - singletonTime) + strings[19]
                                            + Runtime.getRuntime().freeMemory());
                        ++staticWon;
                        // With stopFlag nonzero the break is skipped, so both counters rise for
                        // this trial before the loop stops.
                        if (stopFlag == 0) break result;

                    }
                    System.out.println(strings[13] + x + strings[8]
                                        + (singletonTime - staticTime) + strings[19]
                                        + Runtime.getRuntime().freeMemory());
                    ++singletonWon;
                }
                if (stopFlag != 0) break;

            }
            System.out.println(strings[23]);
            System.out.println(strings[14]);
            System.out.println(strings[23]);
            System.out.println(strings[11] + staticGrandTotal + strings[18] + trials);
            System.out.println(strings[9] + singletonGrandTotal + strings[18] + trials);
            System.out.println(strings[23]);
    winner:
            {
                // Grand totals use the same pattern: a tie falls through to the second message
                // with margin 0.
                if (staticGrandTotal > singletonGrandTotal) {
                    System.out.println(strings[6]
                                        + (staticGrandTotal - singletonGrandTotal) + strings[18]
                                        + trials + strings[4]);
                    if (stopFlag == 0) break winner;

                }
                System.out.println(strings[7]
                                    + (singletonGrandTotal - staticGrandTotal) + strings[18]
                                    + trials + strings[4]);
            }
            System.out.println(strings[21]);
            // The cast to double avoids integer division; 10 of 25 gives 0.4 * 100.0 = 40.0.
            System.out.println(strings[12] + staticWon + strings[22]
                                + ((double)staticWon / trials) * 100.0 + "");
            System.out.println(strings[17] + singletonWon + strings[22]
                                + ((double)singletonWon / trials) * 100.0 + "");
            System.out.println(strings[15] + totalHits);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public static void addHit() {
        // Not synchronized, so concurrent callers can lose increments.
        ++totalHits;
    }

    public static int getStamp() {
        return stamp;
    }

    /**
     * ClassNotFoundException becomes NoClassDefFoundError, an Error that bypasses the Exception
     * catches in the invoke methods and reaches main's Throwable handler.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }



    // first decoding step: single-character strings get their character flipped
    private static char[] toChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            // Only a one-character text is altered here, with value 64.
            chars[0] ^= 64;
        }
        return chars;
    }

    // second decoding step: XOR with a repeating five-value key
    private static String toText(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // For example index 4 falls to the default and uses key 64.
            switch(i % 5) {
                case 0: {
                    key = 34;
                    break;
                }
                case 1: {
                    key = 113;
                    break;
                }
                case 2: {
                    key = 55;
                    break;
                }
                case 3: {
                    key = 66;
                    break;
                }
                default: {
                    key = 64;
                    break;
                }
            }
            chars[i] = ((char)(chars[i] ^ key));
        }
        return new String(chars).intern();
    }

}
