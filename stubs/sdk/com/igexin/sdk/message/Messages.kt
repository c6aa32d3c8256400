// Stand-in for the Getui push SDK's message classes (com.igexin.sdk.message), which are not served
// here: a pass-through message carrying its payload, and a command result.
package com.igexin.sdk.message

/** A pass-through push message; [payload] is the data the sender attached. */
class GTTransmitMessage(var payload: ByteArray? = null)

/** The result of a command sent to the push service. */
class GTCmdMessage
