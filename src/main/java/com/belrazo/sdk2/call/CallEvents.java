/*
 * Declares no members of its own and only inherits CallEventsBase, including its nested
 * CallListener.
 */
package com.belrazo.sdk2.call;

public interface CallEvents extends CallEventsBase{
}
