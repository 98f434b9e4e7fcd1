// Replaces the chat core's command: what a screen runs when a broadcast of a chat command arrives.
package com.quickblox.q_municate_core.core.command;

import android.os.Bundle;

public interface Command {

    void execute(Bundle bundle) throws Exception;
}
