/*
 * Guards loops against running forever: each check() call on an instance raises its counter and
 * throws once the counter exceeds 100000, so the 100001st call fails.
 */
package com.zalrelor.android.common.utils;

/**
 * 循环检查工具
 *
 */
public class Loop {
    
    private static final int LIMIT = 100000;
    private int count = 0;

    public Loop() {
        this.count = 0;
    }

    private void check(int counter) throws Exception {
        if(counter > LIMIT) 
            throw new Exception("loop count beyond " + LIMIT);
    }
    
    public void check() throws Exception {
        count++;
        check(count);
    }

    
}
