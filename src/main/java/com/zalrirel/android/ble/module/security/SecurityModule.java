/*
 * Runs password, device-name and engineer-mode operations against a device that offers the product
 * information service. Public methods check arguments on the caller's thread and report invalid
 * input at once; otherwise they post a coded message. continueHandleMessage turns each code into a
 * task queued with addTask, and onDone and onError turn the finished task's type and error into an
 * UpdateType and Result pair for the module callback. Before connection, beforeDeviceConnect runs
 * a bond-removal task whose outcome goes through onPreDeviceConnectActionDone instead.
 */
package com.zalrirel.android.ble.module.security;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.zalrirel.android.ble.base.Logger;
import com.zalrirel.android.ble.module.base.AbstractModule;
import com.zalrirel.android.ble.module.security.task.ChangePasswordTask;
import com.zalrirel.android.ble.module.security.task.CheckAuthenticationTask;
import com.zalrirel.android.ble.module.security.task.CloseEngineerModeTask;
import com.zalrirel.android.ble.module.security.task.CreatePasswordTask;
import com.zalrirel.android.ble.module.security.task.QueryEngineerModeTask;
import com.zalrirel.android.ble.module.security.task.ReadNameTask;
import com.zalrirel.android.ble.module.security.task.RemoveBondTask;
import com.zalrirel.android.ble.module.security.task.TaskError;
import com.zalrirel.android.ble.module.security.task.VerifyPasswordTask;
import com.zalrirel.android.ble.module.security.task.WriteNameTask;
import com.zalrirel.android.ble.profile.service.productinformation.DeviceNameCharacteristic;
import com.zalrirel.android.ble.profile.service.productinformation.PasswordData;
import com.zalrirel.android.ble.profile.service.productinformation.ProductInformationService;
import com.zalrirel.android.util.statemachine.Attachments;

public class SecurityModule extends AbstractModule {
    public static final String TAG = "SecurityModule";

    /**
     * Non-null only while bond removal is pending; finishRemoveBond clears it so the next
     * beforeDeviceConnect starts a new one.
     */
    private RemoveBondTask removeBondTask;

    public SecurityModule(Looper looper, boolean quitLooperDefaultWhenDestroy) {
        // With no looper supplied, a dedicated HandlerThread is started and the quit flag is
        // forced to true whatever the argument says; a supplied looper keeps the caller's flag.
        super(looper == null ? createLooper() : looper, looper == null ? true : quitLooperDefaultWhenDestroy );
    }

    private static Looper createLooper() {
        HandlerThread thread = new HandlerThread(TAG);
        // The thread must be started first; getLooper then waits until its looper is ready.
        thread.start();
        return thread.getLooper();
    }

    @Override
    protected Logger getLogger() {
        // The hex identity hash tells instances apart in logs, giving a tag like
        // SecurityModule[1b6d3586].
        return new Logger(TAG + "[" + Integer.toHexString(hashCode()) + "]");
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    public void beforeDeviceConnect(Context context, BluetoothDevice device,
            com.zalrirel.android.ble.module.base.Module.Callback callback) {
        mLogger.d(TAG, "beforeDeviceConnect(., " + callback + ")");
        // Replaced on every call, even while bond removal is pending, so that task's result goes
        // to the latest callback.
        mModuleCallback = new CallbackWrapper(callback);

        // Starts bond removal only when none is pending. This task is initialised with the device
        // and the module as callback rather than a GATT wrapper, and its outcome arrives in onDone
        // or onError.
        if (removeBondTask == null) {
            removeBondTask = new RemoveBondTask();
            removeBondTask.initLogger(mLogger);
            removeBondTask.init(device, this);
            // Set as current so onDone and onError can recognise the bond step by its type.
            mCurrentTask = removeBondTask;
            mLogger.d(TAG, "execute task " + mCurrentTask);
            mCurrentTask.execute();
        }
    }

    @Override
    protected void continueHandleMessage(Message msg) {
        mLogger.d(TAG, "continueHandleMessage(" + msg + ")");
        // Runs on the handler thread; each code matches one public method below, and msg.obj
        // carries that method's argument. Unknown codes are ignored.
        switch (msg.what) {
            case 1001000:
                addTask(new CheckAuthenticationTask());
                break;
            case 1001001:
                addTask(new CreatePasswordTask((String) msg.obj));
                break;
            case 1001002:
                // These keys must match the ones written by changePassword.
                Attachments attachments = (Attachments) msg.obj;
                String pwdCurrent = (String) attachments.get("key.password.current");
                String pwdNew = (String) attachments.get("key.password.new");
                addTask(new ChangePasswordTask(pwdCurrent, pwdNew));
                break;
            case 1001003:
                addTask(new VerifyPasswordTask((String) msg.obj));
                break;
            case 1001004:
                addTask(new ReadNameTask());
                break;
            case 1001005:
                addTask(new WriteNameTask((String) msg.obj));
                break;
            case 1001006:
                addTask(new QueryEngineerModeTask());
                break;
            case 1001007:
                addTask(new CloseEngineerModeTask());
                break;
            default:
                break;
        }
    }

    @Override
    protected boolean compatible() {
        // The module applies only when the connected GATT exposes the product information service;
        // getService returns null when it is absent.
        BluetoothGattService service = mGatt.getService(ProductInformationService.sUuid);
        return service != null;
    }

    public void checkPassword() {
        mLogger.d(getTag(), "checkPassword()");
        // Removing the pending message first keeps at most one check request queued, so rapid
        // calls collapse into one.
        mHandler.removeMessages(1001000);
        mHandler.sendEmptyMessage(1001000);
    }

    public void createPassword(String password) {
        mLogger.d(getTag(), "createPassword(.)");
        // Both bounds are inclusive: a length equal to MIN_LENGTH or MAX_LENGTH passes. Invalid
        // input is reported synchronously on the caller's thread, and nothing is queued.
        if (password == null || password.length() < PasswordData.MIN_LENGTH || password.length() > PasswordData.MAX_LENGTH) {
            mModuleCallback.onUpdate(UpdateType.CREATE_PASSWORD_RESULT, Result.CreatePassword.INVALID_PASSWORD, null);
        } else {
            // Drops any create request not yet handled, so the latest password wins.
            mHandler.removeMessages(1001001);
            mHandler.sendMessage(mHandler.obtainMessage(1001001, password));
        }
    }

    public void verifyPassword(String password) {
        mLogger.d(getTag(), "verifyPassword(.)");
        // Only null is rejected here; a password of any length is passed on to the task.
        if (password == null) {
            mModuleCallback.onUpdate(UpdateType.VERIFY_PASSWORD_RESULT, Result.VerifyPassword.INVALID_PASSWORD, null);
        } else {
            mHandler.removeMessages(1001003);
            mHandler.sendMessage(mHandler.obtainMessage(1001003, password));
        }
    }

    public void changePassword(String passwordCurrent, String passwordNew) {
        mLogger.d(getTag(), "changePassword(...)");
        // The current password is checked only for null, while the new one must fit the same
        // inclusive length range as createPassword. The current-password check runs first, so if
        // both are bad the result is INVALID_CURRENT_PASSWORD.
        if (passwordCurrent == null) {
            mModuleCallback.onUpdate(UpdateType.CHANGE_PASSWORD_RESULT, Result.ChangePassword.INVALID_CURRENT_PASSWORD, null);
        } else if (passwordNew == null || passwordNew.length() < PasswordData.MIN_LENGTH || passwordNew.length() > PasswordData.MAX_LENGTH) {
            mModuleCallback.onUpdate(UpdateType.CHANGE_PASSWORD_RESULT, Result.ChangePassword.INVALID_NEW_PASSWORD, null);
        } else {
            mHandler.removeMessages(1001002);
            // Both passwords travel in one Attachments object because a Message carries a single
            // obj; the keys must match continueHandleMessage.
            Attachments attachments = new Attachments();
            attachments.put("key.password.current", passwordCurrent);
            attachments.put("key.password.new", passwordNew);
            mHandler.sendMessage(mHandler.obtainMessage(1001002, attachments));
        }
    }

    public void queryName() {
        mLogger.d(getTag(), "queryName()");
        mHandler.removeMessages(1001004);
        mHandler.sendEmptyMessage(1001004);
    }

    public void changeName(String name) {
        mLogger.d(getTag(), "changeName(.)");
        // The limit is on encoded bytes, not characters, using the platform default charset (UTF-8
        // on Android); for example, a name of 10 two-byte characters counts as 20.
        if (name == null || name.getBytes().length < DeviceNameCharacteristic.MIN_LENGTH || name.getBytes().length > DeviceNameCharacteristic.MAX_LENGTH) {
            mModuleCallback.onUpdate(UpdateType.CHANGE_NAME_RESULT, Result.ChangeName.INVALID_NAME, null);
        } else {
            mHandler.removeMessages(1001005);
            mHandler.sendMessage(mHandler.obtainMessage(1001005, name));
        }
    }

    public void queryEngineerMode() {
        mLogger.d(getTag(), "queryEngineerMode()");
        // As with the other requests, a pending query of the same kind is replaced rather than
        // duplicated.
        mHandler.removeMessages(1001006);
        mHandler.sendEmptyMessage(1001006);
    }

    public void closeEngineerMode() {
        mLogger.d(getTag(), "closeEngineerMode()");
        mHandler.removeMessages(1001007);
        mHandler.sendEmptyMessage(1001007);
    }

    @Override
    public void onDone() {
        // The bond step was started directly rather than through addTask, so it skips
        // super.onDone; finishRemoveBond reports it with -1 as the error code.
        if (mCurrentTask instanceof RemoveBondTask) {
            finishRemoveBond(true, -1);
        } else {
            if (mCurrentTask instanceof CheckAuthenticationTask) {
                int result = Result.CheckPassword.PASS;
                // needCreatePassword is tested first, so it wins if both flags are set; with
                // neither flag set the result stays PASS.
                if (((CheckAuthenticationTask) mCurrentTask).needCreatePassword()) {
                    result = Result.CheckPassword.NEED_CREATE_PASSWORD;
                } else if (((CheckAuthenticationTask) mCurrentTask).needVerifyPassword()) {
                    result = Result.CheckPassword.NEED_VERIFY_PASSWORD;
                }
                mModuleCallback.onUpdate(UpdateType.CHECK_PASSWORD_RESULT, result, null);
            } else if (mCurrentTask instanceof CreatePasswordTask) {
                mModuleCallback.onUpdate(UpdateType.CREATE_PASSWORD_RESULT, Result.CreatePassword.PASS, null);
            } else if (mCurrentTask instanceof ChangePasswordTask) {
                mModuleCallback.onUpdate(UpdateType.CHANGE_PASSWORD_RESULT, Result.ChangePassword.PASS, null);
            } else if (mCurrentTask instanceof VerifyPasswordTask) {
                mModuleCallback.onUpdate(UpdateType.VERIFY_PASSWORD_RESULT, Result.VerifyPassword.PASS, null);
            } else if (mCurrentTask instanceof ReadNameTask) {
                // Success results that return data read it from the finished task: the read name
                // here, and the written name and the engineer-mode flag below.
                mModuleCallback.onUpdate(UpdateType.QUERY_NAME_RESULT, Result.QueryName.PASS, ((ReadNameTask) mCurrentTask).getName());
            } else if (mCurrentTask instanceof WriteNameTask) {
                mModuleCallback.onUpdate(UpdateType.CHANGE_NAME_RESULT, Result.ChangeName.PASS, ((WriteNameTask) mCurrentTask).getName());
            } else if (mCurrentTask instanceof QueryEngineerModeTask) {
                mModuleCallback.onUpdate(UpdateType.QUERY_ENGINEER_MODE_RESULT, Result.QueryEngineerMode.PASS, ((QueryEngineerModeTask) mCurrentTask).isEngineerMode());
            } else if (mCurrentTask instanceof CloseEngineerModeTask) {
                mModuleCallback.onUpdate(UpdateType.CLOSE_ENGINEER_MODE_RESULT, Result.CloseEngineerMode.PASS, null);
            }
            // Runs after the update is sent, so the instanceof chain above still sees the finished
            // task in mCurrentTask.
            super.onDone();
        }
    }

    private void finishRemoveBond(boolean succeed, int errorCode) {
        // Reported through the pre-connect channel rather than onUpdate; clearing the task
        // reference afterwards lets the next beforeDeviceConnect start a new bond removal.
        mModuleCallback.onPreDeviceConnectActionDone(succeed, errorCode);
        mModuleCallback = null;
        removeBondTask = null;
        mCurrentTask = null;
    }

    @Override
    public void onError(int error) {
        if (mCurrentTask instanceof RemoveBondTask) {
            // Any bond-removal error maps to REMOVE_BOND_FAIL, and the task's own code is
            // discarded.
            finishRemoveBond(false, Error.REMOVE_BOND_FAIL);
        } else {
            if (mCurrentTask instanceof CheckAuthenticationTask) {
                mModuleCallback.onUpdate(UpdateType.CHECK_PASSWORD_RESULT, Result.CheckPassword.FAIL, null);
            } else if (mCurrentTask instanceof CreatePasswordTask) {
                // Task error codes pick the specific result; any other code falls back to the
                // operation's FAIL.
                if (error == TaskError.CREATE_PASSWORD_FAIL_PARTIALLY) {
                    mModuleCallback.onUpdate(UpdateType.CREATE_PASSWORD_RESULT, Result.CreatePassword.FAIL_PARTIALLY, null);
                } else {
                    mModuleCallback.onUpdate(UpdateType.CREATE_PASSWORD_RESULT, Result.CreatePassword.FAIL, null);
                }
            } else if (mCurrentTask instanceof ChangePasswordTask) {
                if (error == TaskError.CHANGE_PASSWORD_OLD_PASSWORD_ERROR) {
                    mModuleCallback.onUpdate(UpdateType.CHANGE_PASSWORD_RESULT, Result.ChangePassword.CURRENT_PASSWORD_WRONG, null);
                } else if (error == TaskError.CHANGE_PASSWORD_FAIL_PARTIALLY) {
                    mModuleCallback.onUpdate(UpdateType.CHANGE_PASSWORD_RESULT, Result.ChangePassword.FAIL_PARTIALLY, null);
                } else {
                    mModuleCallback.onUpdate(UpdateType.CHANGE_PASSWORD_RESULT, Result.ChangePassword.FAIL, null);
                }
            } else if (mCurrentTask instanceof VerifyPasswordTask) {
                // A wrong password reported by the task becomes CURRENT_PASSWORD_WRONG; other
                // errors become FAIL.
                if (error == TaskError.VERIFY_PASSWORD_OLD_PASSWORD_ERROR) {
                    mModuleCallback.onUpdate(UpdateType.VERIFY_PASSWORD_RESULT, Result.VerifyPassword.CURRENT_PASSWORD_WRONG, null);
                } else {
                    mModuleCallback.onUpdate(UpdateType.VERIFY_PASSWORD_RESULT, Result.VerifyPassword.FAIL, null);
                }
            } else if (mCurrentTask instanceof ReadNameTask) {
                mModuleCallback.onUpdate(UpdateType.QUERY_NAME_RESULT, Result.QueryName.FAIL, null);
            } else if (mCurrentTask instanceof WriteNameTask) {
                mModuleCallback.onUpdate(UpdateType.CHANGE_NAME_RESULT, Result.ChangeName.FAIL, null);
            } else if (mCurrentTask instanceof QueryEngineerModeTask) {
                mModuleCallback.onUpdate(UpdateType.QUERY_ENGINEER_MODE_RESULT, Result.QueryEngineerMode.FAIL, null);
            } else if (mCurrentTask instanceof CloseEngineerModeTask) {
                mModuleCallback.onUpdate(UpdateType.CLOSE_ENGINEER_MODE_RESULT, Result.CloseEngineerMode.FAIL, null);
            }
            // The original task error, not the Result code, is passed on to the base class.
            super.onError(error);
        }
    }
}
