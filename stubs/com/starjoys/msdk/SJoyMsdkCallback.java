// Stand-in for the publisher SDK's callback interface: the callbacks that the game's code overrides.
package com.starjoys.msdk;

import android.os.Bundle;

public interface SJoyMsdkCallback {
    void onInitSuccess();

    void onInitFail(String msg);

    void onLoginSuccess(Bundle data);

    void onLoginFail(String msg);

    void onUserSwitchSuccess(Bundle data);

    void onUserSwitchFail(String msg);

    void onLogoutSuccess();

    void onLogoutFail(String msg);

    void onPaySuccess(Bundle bundle);

    void onPayFail(String msg);

    void onExitGameSuccess();

    void onExitGameFail();
}
