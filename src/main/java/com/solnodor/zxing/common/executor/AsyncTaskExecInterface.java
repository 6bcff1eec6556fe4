/*
 * Declares one generic method taking an AsyncTask and arguments matching its type T.
 */
package com.solnodor.zxing.common.executor;

import android.os.AsyncTask;

public interface AsyncTaskExecInterface {

  <T> void execute(AsyncTask<T, ?, ?> task, T... args);

}
