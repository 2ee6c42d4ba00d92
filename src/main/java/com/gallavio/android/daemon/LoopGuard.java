/*
 * Counts loop iterations and throws an Exception from increment once the count exceeds 100000,
 * which happens on the 100001st call.
 */
package com.gallavio.android.daemon;

/**
 * 循环计数器
 * 
 *
 */
public class LoopGuard{
    
    private static final int MAX_LOOPS = 100000;
    
    private int count = 0;
    
    public LoopGuard(){
        count = 0;
    }
    
    private void checkLimit(int count)throws Exception{
        if(count > MAX_LOOPS){
            throw new Exception("loop count beyond "+MAX_LOOPS);
        }
    }
    
    public void increment()throws Exception{
        count ++;
        checkLimit(count);
    }

}
