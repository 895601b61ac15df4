/*
 * Lets a fragment pass a request Bundle to its host and receive a Bundle in reply.
 */
package com.pingan.bank.libs.fundverify;

import android.os.Bundle;

public interface ResultCallback {
    Bundle callback(Bundle data);
}
