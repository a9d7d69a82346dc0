/*
 * Serves as the common base for the app's activities: onCreate opens the shared preference files,
 * registers the activity with AppManager and runs the subclass hooks in a fixed order. Network
 * work goes through getDataFromServer or getDataFromWebService. Each wraps the manager's
 * RequestListener events into Messages for a BaseHandler, which turns them into DataCallback
 * calls: onStart first, then processData or onFailed, and always onFinish. On every onStart a
 * one-time full-screen guide image may be laid over the content, and a preference records when it
 * has been dismissed. Clicks are forwarded to an optional CommandListener.
 */
package com.example.loxfromlu;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.loxfromlu.callback.RequestListener;
import com.example.loxfromlu.network.HttpManager;
import com.example.loxfromlu.network.HttpRequestVo;
import com.example.loxfromlu.network.WebServiceManager;
import com.example.loxfromlu.network.WebServiceRequestVo;
import com.example.loxfromlu.utils.AppManager;
import com.example.loxfromlu.utils.MyPreferences;
import com.calvito.mobilec.R;

/**
 * Activity的公共基类
 */
public abstract class BaseFragmentActivity extends FragmentActivity implements View.OnClickListener{

    //获取SharedPreferences对象
    public static SharedPreferences share;

    /**
     * Preferences file "personinfo"; LoginActivity writes name, sex, phone and account into it
     * after a successful login.
     */
    protected SharedPreferences person_share;

    // 公共请求
    public HttpManager httpManager;

    /**
     * Replaced by a new manager on every getDataFromWebService call, so it only ever refers to the
     * latest request.
     */
    public WebServiceManager webManager;

    protected ProgressDialog progressDialog;

    protected Context mContext;

    /**
     * Dialog ids passed to showDialog; value 0 is also matched as a request code in
     * onActivityResult.
     */
    private static final int SHOW_SETNET_DIALOG = 0;

    private static final int SHOW_NETERROR_DIALOG = 1;

    /**
     * Zero means no guide image is shown; set through setGuideResId or addGuideImage(String, int).
     */
    private int guideResourceId = 0;

    private long exitTime = 0L;

    // 点击选项后操作的指令
    protected CommandListener commandlistener;

    /**
     * The cast requires LuApplication to be the manifest's application class, otherwise onCreate
     * throws ClassCastException.
     */
    protected LuApplication app;

    @Override
    protected void onStart() {
        super.onStart();
        // The overlay is added on each start, so a subclass must call setGuideResId during
        // onCreate, before this runs, for its image to appear.
        addGuideImage();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The field is static, so every instance reassigns the same reference; all of them read
        // the same file.
        share = getSharedPreferences("SCINAN-SOCKET",0);
        person_share = getSharedPreferences("personinfo",0);
        mContext = this;
        app = (LuApplication) getApplication();
        // Registered here and removed in onDestroy, which lets closeApp reach every activity that
        // is still alive.
        AppManager.getAppManager().addActivity(this);
        // The hooks run inside super.onCreate, before any code a subclass puts after its own
        // super.onCreate call.
        initView();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        initFragment();
    }

    @Override
    protected void onDestroy() {
        AppManager.getAppManager().finishActivity(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    protected void setTitleBarView(String title) {
        View view = this.findViewById(R.id.ledcontrol_page);
        TextView tv_title = (TextView)view.findViewById(R.id.pageback_text);
        tv_title.setText(title);
    }

    /**
     * 重载布局
     */
    protected abstract void loadViewLayout();

    /**
     * 逻辑初始化
     */
    protected abstract void processLogic();

    /**
     * 监控事件初始化
     */
    protected abstract void setListener();

    /**
     * 初始化控件
     */
    protected abstract void findViewById();

    /**
     * 刷新数据
     */
    protected abstract void getDataAgain();

    /**
     * Layout must be loaded before views are looked up, and views must exist before logic and
     * listeners use them.
     */
    private void initView() {
        loadViewLayout();
        findViewById();
        processLogic();
        setListener();
    }

    /**
     * 存在tab滑页的返回tab的下标数，否则默认返回0
     *
     * @return defaultindex
     */
    protected int getTabIndex() {
        // Subclasses with tabbed pages override this to report the current tab.
        return 0;
    }

    public void showNetFailedDialog() {
        showDialog(SHOW_SETNET_DIALOG);
    }

    public void showNetErrorDialog() {
        showDialog(SHOW_NETERROR_DIALOG);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with request code 0, the same value as SHOW_SETNET_DIALOG, makes the subclass
        // reload through getDataAgain; other codes only reach the superclass.
        switch (requestCode) {
            case SHOW_SETNET_DIALOG:
                getDataAgain();
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @SuppressWarnings("deprecation")
    public boolean checkApp(String pkg) {
        // Null or empty names return false without querying the package manager.
        if (pkg == null || "".equals(pkg))
            return false;
        try {
            // GET_UNINSTALLED_PACKAGES also matches packages whose data remains after uninstall,
            // so true does not prove the app is currently installed.
            getPackageManager().getApplicationInfo(pkg,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {

        }
        return false;
    }

    /**
     * 关闭所有界面
     */
    protected void closeApp() {
        AppManager.getAppManager().AppExit(mContext);
    }

    /**
     * requesttype 1 sends a GET and 2 a POST; any other value sends nothing, so after onStart no
     * further callback arrives.
     */
    protected void getDataFromServer(final int requesttype, HttpRequestVo req,
                                     DataCallback callback) {
        // Handler() binds to the calling thread's Looper, so callbacks are delivered on the thread
        // that called this method, normally the UI thread.
        final BaseHandler handler = new BaseHandler(this, callback);
        httpManager = new HttpManager(mContext, new RequestListener() {

            @Override
            public void action(int action, Object object) {
                // An unknown action leaves what at 0; the message is still sent, matches no branch
                // in BaseHandler, and only onFinish fires.
                Message msg = new Message();
                switch (action) {
                    case RequestListener.EVENT_NOT_NETWORD:
                        msg.what = RequestListener.EVENT_NOT_NETWORD;
                        break;
                    case RequestListener.EVENT_NETWORD_EEEOR:
                        msg.what = RequestListener.EVENT_NETWORD_EEEOR;
                        break;
                    case RequestListener.EVENT_GET_DATA_EEEOR:
                        msg.what = RequestListener.EVENT_GET_DATA_EEEOR;
                        msg.obj = null;
                        break;
                    case RequestListener.EVENT_GET_DATA_SUCCESS:
                        msg.obj = object;
                        msg.what = RequestListener.EVENT_GET_DATA_SUCCESS;
                        break;
                    case RequestListener.EVENT_CLOSE_SOCKET:
                        msg.what = RequestListener.EVENT_CLOSE_SOCKET;
                        break;
                    default:
                        break;
                }
                // Posting through the handler moves the result off the manager's thread, so
                // callbacks may update views.
                handler.sendMessage(msg);
            }
        }, req);
        // Called after the manager is built but before the request starts, so onStart always
        // precedes the result callbacks.
        callback.onStart();
        // 1 为GET请求，2 为POST请求
        if (requesttype == 1)
            httpManager.getRequeest();
        else if (requesttype == 2)
            httpManager.postRequest();
    }

    /**
     * Same event mapping as getDataFromServer, but there is a single request() call with no
     * GET/POST choice.
     */
    protected void getDataFromWebService(WebServiceRequestVo req, DataCallback callback) {
        final BaseHandler handler = new BaseHandler(this, callback);
        webManager = new WebServiceManager(mContext, new RequestListener() {
            @Override
            public void action(int action, Object object) {
                Message msg = new Message();
                switch (action) {
                    case RequestListener.EVENT_NOT_NETWORD:
                        msg.what = RequestListener.EVENT_NOT_NETWORD;
                        break;
                    case RequestListener.EVENT_NETWORD_EEEOR:
                        msg.what = RequestListener.EVENT_NETWORD_EEEOR;
                        break;
                    case RequestListener.EVENT_GET_DATA_EEEOR:
                        msg.what = RequestListener.EVENT_GET_DATA_EEEOR;
                        msg.obj = null;
                        break;
                    case RequestListener.EVENT_GET_DATA_SUCCESS:
                        msg.obj = object;
                        msg.what = RequestListener.EVENT_GET_DATA_SUCCESS;
                        break;
                    case RequestListener.EVENT_CLOSE_SOCKET:
                        msg.what = RequestListener.EVENT_CLOSE_SOCKET;
                        break;
                    default:
                        break;
                }
                handler.sendMessage(msg);
            }
        }, req);
        callback.onStart();
        webManager.request();
    }

    class BaseHandler extends Handler {

        private Context context = null;

        private DataCallback callBack = null;

        public BaseHandler(Context context, DataCallback back) {
            super();
            this.context = context;
            this.callBack = back;
        }

        // 接收消息：260 成功，257 网络错误，258 无数据，259 请求出错
        public void handleMessage(Message msg) {
            if (msg.what == RequestListener.EVENT_GET_DATA_SUCCESS) {
                // A success event with no payload is reported as a failure, so processData never
                // receives null.
                if (msg.obj == null)
                    callBack.onFailed();
                else
                    callBack.processData(msg.obj, true);
            } else if (msg.what == RequestListener.EVENT_NOT_NETWORD) {
                // No network shows the settings dialog instead of onFailed; EVENT_CLOSE_SOCKET
                // matches no branch and only reaches onFinish.
                showNetFailedDialog();
            } else if (msg.what == RequestListener.EVENT_NETWORD_EEEOR) {
                callBack.onFailed();
            } else if (msg.what == RequestListener.EVENT_GET_DATA_EEEOR) {
                callBack.onFailed();
            }
            // Runs after every branch, including unmatched message codes, so callers can always
            // hide progress here.
            callBack.onFinish();
        }
    }

    protected void showProgressDialog(String message) {
        // One dialog is reused across calls, and only its message changes.
        if (progressDialog == null)
            progressDialog = new ProgressDialog(this);
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // Returning false leaves every key, including back, to the dialog's default
                // handling.
                return false;
            }
        });
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    protected void closeProgressDialog() {
        // Does nothing when no dialog has ever been created.
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    /**
     * BaseHandler holds the raw type, so processData receives an Object, and its boolean argument
     * is always true there.
     */
    public interface DataCallback<T> {

        void onStart();

        void onFailed();

        void onFinish();

        void processData(T paramObject, boolean paramBoolean);
    }

    private void initFragment() {
    }

    private void fragmentchage(Fragment f) {
    }

    @Override
    public void onClick(View v) {
        // With no listener set, clicks are ignored; subclasses that override onClick bypass this
        // routing.
        if (commandlistener != null){
            commandlistener.execute(v);
        }
    }

    public static interface CommandListener{
        public abstract void execute(View view);
    }

    public void setCommandlistener(CommandListener commandlistener) {
        this.commandlistener = commandlistener;
    }

    /**
     * 添加引导图的方法，以key记录是否已引导，参数为引导图的图片ID
     */
    public void addGuideImage(String guideKey, int guideResId) {
        // This also replaces the id that the no-argument overload uses on later starts, but that
        // overload records dismissal under the class name rather than guideKey.
        this.guideResourceId = guideResId;
        View rootView = ((Activity)mContext).getWindow().getDecorView().findViewById(R.id.my_content_view);
        if (rootView != null) {
            if (!MyPreferences.activityIsGuided(mContext, guideKey)) {
                ViewParent rootParent = rootView.getParent();
                // The overlay is only possible when the content view's parent is a FrameLayout,
                // where children stack on top of each other.
                if (rootParent instanceof FrameLayout) {
                    final FrameLayout frameLayout = (FrameLayout) rootParent;
                    if (guideResourceId != 0) {
                        final ImageView guideImage = new ImageView(mContext);
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        guideImage.setLayoutParams(layoutParams);
                        guideImage.setScaleType(ImageView.ScaleType.FIT_XY);
                        guideImage.setImageResource(guideResourceId);
                        guideImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                frameLayout.removeView(guideImage);
                                MyPreferences.setIsGuided(mContext, guideKey);
                            }
                        });
                        // Added as the last child, so it draws over the existing content and takes
                        // its touches until clicked.
                        frameLayout.addView(guideImage);
                    }
                }
            }
        }
    }

    /**
     * 添加引导页,结果会根据需要来显示或者隐藏
     */
    public void addGuideImage() {
        View rootView = getWindow().getDecorView().findViewById(R.id.my_content_view);
        if (rootView != null) {
            // The class name is the key, so each subclass is guided separately.
            if (!MyPreferences.activityIsGuided(this, getClass().getName())) {
                ViewParent rootParent = rootView.getParent();
                if (rootParent instanceof FrameLayout) {
                    final FrameLayout frameLayout = (FrameLayout) rootParent;
                    if (guideResourceId != 0) {
                        final ImageView guideImage = new ImageView(this);
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        guideImage.setLayoutParams(layoutParams);
                        guideImage.setScaleType(ImageView.ScaleType.FIT_XY);
                        guideImage.setImageResource(guideResourceId);
                        guideImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                frameLayout.removeView(guideImage);
                                // Dismissal is recorded only on click; until then the overlay is
                                // shown again on the next start.
                                MyPreferences.setIsGuided(getApplicationContext(), BaseFragmentActivity.this.getClass().getName());
                            }
                        });
                        frameLayout.addView(guideImage);
                    }
                }
            }
        }
    }

    protected void setGuideResId(int guideResId) {
        this.guideResourceId = guideResId;
    }

}
