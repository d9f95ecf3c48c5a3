package com.pribevan.mars.core.view;

/**
 * The arguments of one message that PluginBase queues for its processors.
 */
public class PluginMessage {
    public final String[] args;

    public PluginMessage(String[] args) {
        this.args = args;
    }
}
