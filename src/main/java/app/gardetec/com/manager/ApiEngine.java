/*
 * Runs one named Retrofit call on OkAPIs and, for paged lists, feeds each page into an
 * ArrayAdapter driven by a pull-to-refresh view. A Builder collects the call name, parser class,
 * parameters, paging, adapter and view; apply or applyAuth copies them into a new engine and
 * builds the API proxy. loadDataFromNetwork finds the interface method by name through reflection,
 * adds page and pageSize to the parameter map, and hands over internalNetworkDataCallback. Pull
 * gestures route to refresh or loadMore according to the load mode, and the shared isLoading flag
 * keeps non-forced requests from overlapping until the callback or an exception clears it.
 */
package app.gardetec.com.manager;

import android.text.TextUtils;
import android.widget.ArrayAdapter;

import app.gardetec.com.manager.modle.Result;

import beauty.fenxingqiu.util.LogUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ApiEngine {

    /**
     * Chooses which gesture reloads the first page. In PullDownToRefresh, pulling down refreshes
     * and pulling up loads the next page, with new rows appended. PullUpToRefresh swaps both
     * gestures and inserts new rows at the top.
     */
    public static enum ListViewLoadMode {PullUpToRefresh, PullDownToRefresh}

    /**
     * Name of the OkAPIs method to call; loadDataFromNetwork matches it by string, so it must
     * equal the method name exactly.
     */
    private String mApiName;

    /**
     * Class handed to JsonProcessor.getJsonParser when the API proxy is built, so the result
     * parser knows what to produce.
     */
    private Class mEntity;

    private OkAPIs mOkAPIs;

    /**
     * Request parameters. apply stores the builder's own map, so the page and pageSize keys added
     * before each request are written into that same object.
     */
    private Map<String, Object> mParams;

    private Paging mPaging;

    private String mPathParam;

    private ArrayAdapter mAdapter;

    private ListViewLoadMode mLoadMode;

    private PullToRefreshBase mPullToRefreshView;

    /**
     * Shared by every request of this engine. Both branches clear isLoading and stop the refresh
     * indicator so the next gesture can start a request.
     */
    private Callback<Result> internalNetworkDataCallback = new Callback<Result>() {
        @Override
        public void success(Result result, Response response) {

            ApiEngine.this.setLoading (false);

            if (ApiEngine.this.mPullToRefreshView != null)  ApiEngine.this.mPullToRefreshView.onRefreshComplete();


            LogUtils.d ("Result" , "success");


            // Rows are only put in the list when both paging and an adapter are configured; other
            // calls just end the loading state.
            if(ApiEngine.this.mPaging != null && ApiEngine.this.mAdapter != null){
                handleData (result);
            }

        }

        @Override
        public void failure(RetrofitError retrofitError) {

            // Clearing the flag first lets a retry start. With page at 3 the decrement below
            // leaves 2, so the next loadMore asks for 3 again, while a failed first page stays at
            // 1.
            ApiEngine.this.setLoading (false);

            //失败的页不算已加载,下次加载更多再请求它
            if (ApiEngine.this.mPaging != null && ApiEngine.this.mPaging.getPage () > 1) ApiEngine.this.mPaging.setPage (ApiEngine.this.mPaging.getPage () - 1);

            if (ApiEngine.this.mPullToRefreshView != null)  ApiEngine.this.mPullToRefreshView.onRefreshComplete();

            LogUtils.d ("Result" , "failure - url :" + retrofitError.getUrl ());
            LogUtils.d ("Result" , retrofitError.getMessage ());

        }

    };

    /**
     * Registered on the pull view by apply. Each gesture first runs the engine's own non-forced
     * refresh or loadMore, which returns without a request while one is loading, and then forwards
     * the event to the listener given to the builder.
     */
    private PullToRefreshBase.OnRefreshListener2 internalOnRefreshListener2 = new PullToRefreshBase.OnRefreshListener2() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase refreshView) {

            switch (mLoadMode){

                case PullDownToRefresh: refresh (false); break;
                case PullUpToRefresh: loadMore(false); break;

            }

            if(externalOnRefreshListener2!=null){
                externalOnRefreshListener2.onPullDownToRefresh (refreshView);
            }

        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase refreshView) {

            switch(mLoadMode){

                case PullDownToRefresh: loadMore(false); break;
                case PullUpToRefresh: refresh (false); break;

            }

            if(externalOnRefreshListener2!=null){
                externalOnRefreshListener2.onPullUpToRefresh (refreshView);
            }

        }
    };

    /**
     * True from the start of loadDataFromNetwork until the callback or a reflection exception
     * resets it; execute and the non-forced refresh and loadMore check it.
     */
    private boolean isLoading = false;

    private PullToRefreshBase.OnRefreshListener2 externalOnRefreshListener2 = null;

    public ApiEngine(){}

    /**
     * Copies builder settings into this engine and creates the plain API proxy through
     * ApiLoader.newAPI. Path, params, paging, adapter, listener and view are only replaced when
     * the builder has them, so a second call on the same engine keeps earlier values, while the
     * load mode is always overwritten.
     */
    public void apply(Builder builder){

        mApiName = builder.mApiName;
        mEntity = builder.mEntity;

        //1. newInstance api
        mOkAPIs = ApiLoader.newAPI (mEntity);

        //2. addOrUpdate new Param
        if(!TextUtils.isEmpty (builder.mPathParam)){

            mPathParam = builder.mPathParam;

        }

        if(builder.mParams != null){


            mParams = builder.mParams;

        }

        if(builder.mPaging != null){


            mPaging = builder.mPaging;

        }

        if(builder.mAdapter != null){


            mAdapter = builder.mAdapter;

        }

        if(builder.externalOnRefreshListener2 != null){


            externalOnRefreshListener2 = builder.externalOnRefreshListener2;

        }

        if(builder.mPullToRefreshView != null){

            mPullToRefreshView = builder.mPullToRefreshView;
            // Taking over the view's refresh listener is what connects gestures to this engine; an
            // outside listener only hears events through internalOnRefreshListener2.
            mPullToRefreshView.setOnRefreshListener (internalOnRefreshListener2);

        }

        mLoadMode = builder.mLoadMode;

    }


    /**
     * Does the same copying as apply, but the proxy comes from ApiLoader.newAuthAPI, which builds
     * it with ApiLoader's request interceptor as it is at this moment.
     */
    public void applyAuth(Builder builder){

        mApiName = builder.mApiName;
        mEntity = builder.mEntity;

        //1. newInstance api
        mOkAPIs = ApiLoader.newAuthAPI (mEntity);

        //2. addOrUpdate new Param
        if(!TextUtils.isEmpty (builder.mPathParam)){

            mPathParam = builder.mPathParam;

        }

        if(builder.mParams != null){


            mParams = builder.mParams;

        }

        if(builder.mPaging != null){


            mPaging = builder.mPaging;

        }

        if(builder.mAdapter != null){


            mAdapter = builder.mAdapter;

        }

        if(builder.externalOnRefreshListener2 != null){


            externalOnRefreshListener2 = builder.externalOnRefreshListener2;

        }

        if(builder.mPullToRefreshView != null){

            mPullToRefreshView = builder.mPullToRefreshView;
            mPullToRefreshView.setOnRefreshListener (internalOnRefreshListener2);

        }

        mLoadMode = builder.mLoadMode;

    }

    /**
     * Starts a request only when none is running, and unlike refresh it leaves the page number as
     * configured.
     */
    public void execute(){

        if(!isLoading()) loadDataFromNetwork ();

    }

    //通过反射按 mApiName 调用对应的接口方法
    public void loadDataFromNetwork(){


        // Set before the reflective call so a gesture arriving meanwhile is refused by the
        // non-forced paths.
        setLoading (true);

        Class<?> clsApi;
        try {

            // Resolves the runtime class of the Retrofit proxy so its public methods can be
            // searched by name.
            clsApi = Class.forName (mOkAPIs.getClass().getName ());

            Method method;

            // When paging is set, the current page and size go into the same map on every call,
            // overwriting the previous values; methods that take no map never send them.
            if(mPaging != null) {
                mParams.put ("page", mPaging.getPage ());
                mParams.put ("pageSize", mPaging.getSize ());
            }

            if(TextUtils.isEmpty (mPathParam)){

                //接口声明了 Map 参数时才带上参数
                boolean takesParams = false;
                // Example: getShopList is declared with a Map and a Callback, so it counts as two
                // parameters and the map is sent. getTestedList takes only a Callback and is
                // invoked without parameters.
                for (Method m : clsApi.getMethods ()) takesParams |= m.getName ().equals (mApiName) && m.getParameterTypes ().length == 2;

                if(!takesParams){

                    method = clsApi.getMethod(mApiName, Callback.class);
                    method.invoke(mOkAPIs, internalNetworkDataCallback);

                }else{

                    method = clsApi.getMethod(mApiName, Map.class, Callback.class);
                    method.invoke(mOkAPIs, mParams, internalNetworkDataCallback);

                }

            }else{

                // The path value is passed first, ahead of the map and the callback.
                method = clsApi.getMethod(mApiName, String.class, Map.class, Callback.class);
                method.invoke(mOkAPIs, mPathParam, mParams, internalNetworkDataCallback);

            }


        } catch (NoSuchMethodException e) {
            // Each reflection failure resets the flag itself, since no callback will arrive to do
            // it; the error is only printed.
            setLoading (false);
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            setLoading (false);
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            setLoading (false);
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            setLoading (false);
            e.printStackTrace();
        }

    }


    /**
     * Page 1 means a fresh list, so the adapter is emptied first, and later pages add to what is
     * shown. A null or empty data list leaves the adapter as it is, which on page 1 means it stays
     * cleared.
     */
    public void handleData(Result result){


        if(mPaging.getPage () == 1 ) mAdapter.clear ();

        List<Object> data = result.getData();

        LogUtils.d ("ApiEngine" , "数据大小" + (data == null ? 0 : data.size ()) );

        if(data != null && data.size() > 0) addData(data);


    }

    /**
     * Notifications are switched off while adding so the view redraws once at the end. In append
     * mode rows go to the end; otherwise row i is inserted at position i, which puts the batch on
     * top in its received order: adapter [A, B] with data [C, D] becomes [C, D, A, B].
     */
    public void addData(List<Object> data){


        mAdapter.setNotifyOnChange (false);

        for(int i = 0 ; i < data.size () ; i++){


            if(mLoadMode.equals (ListViewLoadMode.PullDownToRefresh)){

                mAdapter.add (data.get (i));

            }else{

                mAdapter.insert (data.get (i),i);

            }

        }

        mAdapter.setNotifyOnChange (true);
        mAdapter.notifyDataSetChanged ();

    }



    public boolean isLoading() {
        return isLoading;
    }

    public void setLoading(boolean isLoading) {
        this.isLoading = isLoading;
    }

    /**
     * Adds or replaces one parameter in the current map, then forces a refresh of page 1.
     */
    public void refresh(String key,Object value){


        mParams.put (key,value);
        refresh ();

    }

    /**
     * Replaces the whole parameter map, so earlier keys are dropped, then forces a refresh.
     */
    public void refresh(HashMap<String, Object> params){

        mParams = params;
        refresh();

    }

    //下拉刷新,手动刷新
    public boolean refresh(){

        return refresh (true);

    }

    //下拉刷新
    public boolean refresh(boolean doItRightNow){

        // Forced calls skip this check and start a new request even while one is running.
        if(isLoading() && !doItRightNow) return false;

        if(mPullToRefreshView!=null) mPullToRefreshView.setRefreshing ();

        // Without configured paging, a default Paging is created here, so later requests also send
        // page and pageSize.
        if(mPaging==null) mPaging = Paging.getInstance ();

        // Example: after pages 1 to 3 were loaded, page goes back to 1, and handleData then clears
        // the adapter before adding the new rows.
        mPaging.setPage (1);

        loadDataFromNetwork ();

        return true;

    }

    //上拉加载自动,下拉刷新手动
    public boolean loadMore(boolean doItRightNow){

        //正在加载时,非强制请求不再加载
        if(isLoading() && !doItRightNow) return false;

        //请求下一页的数据
        mPaging.setPage(mPaging.getPage () + 1);

        // The page is raised before the request so the callback sees it. From page 2 this asks for
        // page 3, and a failure lowers it back to 2. Paging must already be set, since this
        // method, unlike refresh, does not create it.
        loadDataFromNetwork ();

        return true;
    }

    /**
     * Collects call settings. setup and setupAuth create a new engine from them, and execute and
     * executeAuth also start the first request. The defaults are an empty parameter map, no paging
     * and PullDownToRefresh mode.
     */
    public static class Builder{


        private String mApiName;
        private Class mEntity;
        private String mPathParam;
        /**
         * This map object itself is handed to the engine, so keys added through putParam before
         * setup are sent with every request.
         */
        private Map<String, Object> mParams = new HashMap<String,Object>();
        private Paging mPaging;
        private ArrayAdapter mAdapter;
        private boolean mNeedDB = false;
        private PullToRefreshBase mPullToRefreshView;
        private PullToRefreshBase.OnRefreshListener2 externalOnRefreshListener2 = null;

        private ListViewLoadMode mLoadMode = ListViewLoadMode.PullDownToRefresh;


        public Builder(String apiName,Class entity){

            mApiName = apiName;
            mEntity = entity;

        }

        public Builder setPathParam(String pathParam){

            mPathParam = pathParam;

            return this;

        }

        /**
         * Replaces the current map, so keys put earlier through putParam are lost; call putParam
         * after this.
         */
        public Builder setParams(Map<String, Object> params){


            mParams = params;

            return this;

        }

        public Builder putParam(String key,Object param){


            mParams.put (key,param);

            return this;

        }

        public Builder setExternalOnRefreshListener2(PullToRefreshBase.OnRefreshListener2 onRefreshListener){



            externalOnRefreshListener2 = onRefreshListener;

            return this;

        }

        public Builder setNeedDB(boolean needDB){

            mNeedDB = needDB;
            return this;

        }

        /**
         * Passing true creates a default Paging (page 1, size 10), replacing any existing one;
         * false leaves the current paging as it is.
         */
        public Builder setPaging(Boolean paging){

            if(paging) setPaging (Paging.getInstance ());

            return this;

        }

        public Builder setPaging(Paging paging){

            mPaging = paging;
            return this;

        }

        public Builder setAdapter(ArrayAdapter adapter){

            mAdapter = adapter;
            return this;

        }

        public Builder setPullToRefreshView(PullToRefreshBase pullToRefreshView){

            mPullToRefreshView = pullToRefreshView;
            return this;

        }

        public Builder setListViewLoadMode(ListViewLoadMode loadMode){

            mLoadMode = loadMode;

            return this;

        }

        public Builder setPullToRefreshView(PullToRefreshBase pullToRefreshView, ListViewLoadMode loadMode){

            return setPullToRefreshView (pullToRefreshView).setListViewLoadMode (loadMode);

        }



        /**
         * Creates paging on demand with the default size, so setPage(2) alone gives page 2, size
         * 10.
         */
        public Builder setPage(int page){

            if(mPaging == null){

                mPaging = new Paging(page ,Paging.API_PARAM_DEFAULT_SIZE );

            }else{

                mPaging.setPage (page);

            }

            return this;

        }

        /**
         * Likewise, setSize(20) alone gives page 1, size 20; an existing Paging keeps its page.
         */
        public Builder setSize(int size){


            if(mPaging == null){


                mPaging = new Paging(Paging.API_PARAM_DEFAULT_PAGE ,size);

            }else{


                mPaging.setSize (size);

            }

            return this;


        }

        public ApiEngine setup(){

            ApiEngine apiEngine = new ApiEngine ();
            apiEngine.apply (this);

            return apiEngine;

        }
        public ApiEngine setupAuth(){

            ApiEngine apiEngine = new ApiEngine ();
            apiEngine.applyAuth (this);

            return apiEngine;

        }

        /**
         * Builds the engine with the plain API and starts a request at once; keep the returned
         * engine for later refresh or loadMore calls.
         */
        public ApiEngine execute(){

            ApiEngine apiEngine = setup ();

            apiEngine.execute ();

            return apiEngine;

        }

        public ApiEngine executeAuth(){

            ApiEngine apiEngine = setupAuth ();

            apiEngine.execute ();

            return apiEngine;

        }

    }

    /**
     * Mutable page cursor shared by reference between builder and engine; loadMore, refresh and
     * the failure callback all move its page number.
     */
    public static class Paging{
        public static final int API_PARAM_DEFAULT_PAGE = 1;
        public static final int API_PARAM_DEFAULT_SIZE = 10;

        private int page;
        private int size;

        public static Paging getInstance(){


            return new Paging (API_PARAM_DEFAULT_PAGE,API_PARAM_DEFAULT_SIZE);

        }

        /**
         * Leaves page and size at 0, unlike getInstance, which uses 1 and 10.
         */
        public Paging(){



        }

        public Paging(int page,int size){

            this.page = page;
            this.size = size;

        }

        public int getPage(){
            return page;
        }

        public void setPage(int page){

            this.page = page;

        }


        public int getSize(){
            return size;
        }

        public void setSize(int size){

            this.size = size;

        }

    }


}
