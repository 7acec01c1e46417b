package com.zalvavik.whitelabel.component.callback;

import android.os.Handler;
import android.os.Message;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Handler that can be paused; while paused, messages are either buffered for
 * delivery on resume or dropped, as decided by {@link #storeMessage}.
 */
public abstract class PauseHandler extends Handler {
    /**
     * @param message the Message object with the data to process
     */
    protected abstract void processMessage(Message message);

    /**
     * Some handlers are only good when called at the moment, and are useless
     * if processed later, because the moment has passed by.
     *
     * @param message the message received while paused
     * @return whether to keep the message for delivery on resume
     */
    protected abstract boolean storeMessage(Message message);

    private boolean paused;
    final Queue<Message> messageQueueBuffer = new LinkedList<Message>();

    /**
     * Resumes processing and resends the messages buffered while paused.
     */
    public final void onResume() {
        paused = false;
        while(messageQueueBuffer.size() > 0) {
            Message msg = messageQueueBuffer.poll();
            sendMessage(msg);
        }
    }

    public final void onPause() {
        paused = true;
    }

    @Override
    public final void handleMessage(Message message) {
        if(this.paused) {
            if(storeMessage(message)) {
                Message msgCopy = new Message();
                msgCopy.copyFrom(message);
                messageQueueBuffer.offer(msgCopy);
            }
        } else {
            processMessage(message);
        }
    }
}
