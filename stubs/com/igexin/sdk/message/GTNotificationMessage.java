// Stand-in for the Getui push SDK's notification message (com.igexin.sdk): a type only, the stand-in shows no notifications of its own.
package com.igexin.sdk.message;

import java.io.Serializable;

public class GTNotificationMessage implements Serializable {
}
