package com.selsavia.arch.messaging;

/**
 * Base interface for custom command handlers: an incoming command message is
 * dispatched to its handler, which returns the resulting message.
 */
public interface CustomCommand {
    public CommMessage handleIncoming(CommMessage pArgs);
}
