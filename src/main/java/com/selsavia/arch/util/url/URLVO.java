package com.selsavia.arch.util.url;

class URLVO {

    public final String url;

    public final int times;

    public URLVO(final String url, final int base) {
        this.url = url;
        // Base count plus a random extra amount
        times = base + (base < 5 ? (base > 0 ? URLReaderTest.r.nextInt(base) : 0) : URLReaderTest.r.nextInt(8));
    }

}
