/*
 * Dispatches messages for one LoopView, given at construction, on the handler's thread, turning
 * each message code into a redraw, a smooth-scroll step or a selection call.
 */
package com.selsanor.common.view.pickerview;

import android.os.Handler;
import android.os.Message;

final class MessageHandler extends Handler
{
    MessageHandler(LoopView paramLoopView)
    {
        this.loopview = paramLoopView;
    }

    // 1000: redraw, 2000: smooth scroll, 3000: item selected
    public final void handleMessage(Message paramMessage)
    {
        if (paramMessage.what == 1000)
            loopview.invalidate();
        if (paramMessage.what == 2000)
        {
            LoopView.smoothScroll(loopview);
        }else if (paramMessage.what == 3000)
        {
            loopview.itemSelected();
        }
        // Every code, matched or not, also goes through the base Handler processing.
        super.handleMessage(paramMessage);
    }

    final LoopView loopview;
}
