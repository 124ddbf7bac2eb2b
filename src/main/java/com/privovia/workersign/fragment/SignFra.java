/*
 * Finds the device position with Baidu location, asks the server for nearby projects, and shows
 * them in a searchable dialog. Picking a project leads to a permission check, then to one of two
 * liveness screens chosen at random with a server-supplied weight. The location callback starts
 * the project query. The query's result handler starts a version check and fills the lists that
 * the dialog and the search callbacks share. The chosen project's id, name and coordinate are held
 * in fields, and the liveness launch reads them from there.
 */
package com.privovia.workersign.fragment;

import android.Manifest;
import android.accounts.NetworkErrorException;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.location.BDLocation;
import com.sensetime.faceapi.CvFaceConfig;
import com.privovia.workersign.MainActivity;
import com.privovia.workersign.R;
import com.privovia.workersign.activity.sign.NoProjectActivity;
import com.privovia.workersign.activity.silent.LivenessActivity;
import com.privovia.workersign.activity.silent.SilentLivenessActivity;
import com.privovia.workersign.activity.silent.util.DensityUtil;
import com.privovia.workersign.base.BaseFragment;
import com.privovia.workersign.domain.ProjectInfo;
import com.privovia.workersign.utils.AppUtils;
import com.privovia.workersign.utils.JsonUtils;
import com.privovia.workersign.utils.NetUtils;
import com.privovia.workersign.utils.WebUtil;
import com.privovia.workersign.utils.baiduUtils.LocationUtil;
import com.privovia.workersign.view.MyLoadingDialog;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the switch-project text and as the query listener of the
 * dialog's SearchView, so both callbacks land in this one object.
 */
public class SignFra extends BaseFragment implements View.OnClickListener, SearchView.OnQueryTextListener {

    /**
     * Inflated once and reused across onCreateView calls for as long as this fragment instance
     * lives.
     */
    private View rootView;

    private Context context;
    private TextView tv_changepro;
    /**
     * Set by an adapter row click just before preToNext, and read later when the liveness intent
     * is built; they hold the last row tapped.
     */
    private String projectId;
    private String projectName;
    private String projectCoordinate;
    private Intent updataService;
    private String apkUrlO = "";

    /**
     * Projects whose address lacks "湖南省"; this is what the dialog lists when there is no search
     * text. It is also serialized into the liveness intent.
     */
    private List<ProjectInfo> proList = new ArrayList<>();
    /**
     * Every project from the last query, including Hunan ones; the only list the search callbacks
     * filter.
     */
    private List<ProjectInfo> allList = new ArrayList<>();
    /**
     * Reused for every search: it is cleared and refilled in place, then handed to the adapter.
     */
    public List<ProjectInfo> searchList = new ArrayList<>();
    /**
     * Stored as strings from the last location fix; they are null until the first callback
     * arrives.
     */
    private String baiduLongitude;
    private String baiduLatitude;
    private LocationUtil locationUtils;
    private int mTrackConfig = 0;
    /**
     * Full Hunan province, city and county names, stripped out of Hunan project names and search
     * text so that matching ignores place names.
     */
    public String longString = "湖南省,长沙市,芙蓉区,天心区,岳麓区,开福区,雨花区,望城区,长沙县,浏阳市,宁乡市,株洲市,荷塘区,芦淞区,石峰区,天元区,渌口区,攸县,茶陵县,炎陵县,醴陵市,湘潭市,雨湖区,岳塘区,湘潭县,湘乡市,韶山市,衡阳市,珠晖区,雁峰区,石鼓区,蒸湘区,南岳区,衡阳县,衡南县,衡山县,衡东县,祁东县,耒阳市,常宁市,邵阳市,双清区,大祥区,北塔区,新邵县,邵阳县,隆回县,洞口县,绥宁县,新宁县,城步苗族自治县,武冈市,邵东市,岳阳市,岳阳楼区,云溪区,君山区,岳阳县,华容县,湘阴县,平江县,汨罗市,临湘市,常德市,武陵区,鼎城区,安乡县,汉寿县,澧县,临澧县,桃源县,石门县,津市市,张家界市,永定区,武陵源区,慈利县,桑植县,益阳市,资阳区,赫山区,南县,桃江县,安化县,沅江市,郴州市,北湖区,苏仙区,桂阳县,宜章县,永兴县,嘉禾县,临武县,汝城县,桂东县,安仁县,资兴市,永州市,零陵区,冷水滩区,祁阳县,东安县,双牌县,道县,江永县,宁远县,蓝山县,新田县,江华瑶族自治县,怀化市,鹤城区,中方县,沅陵县,辰溪县,溆浦县,会同县,麻阳苗族自治县,新晃侗族自治县,芷江侗族自治县,靖州苗族侗族自治县,通道侗族自治县,洪江市,娄底市,娄星区,双峰县,新化县,冷水江市,涟源市,湘西土家族苗族自治州,吉首市,泸溪县,凤凰县,花垣县,保靖县,古丈县,永顺县,龙山县";
    public List<String> longList = Arrays.asList(longString.split(","));
    /**
     * Shortened forms of the same places, stripped in a second pass after the full names.
     */
    public String shortString = "湖南,长沙,芙蓉,天心,岳麓,开福,雨花,望城,浏阳,宁乡,株洲,荷塘,芦淞,石峰,天元,渌口,茶陵,炎陵,醴陵,湘潭,雨湖,岳塘,湘潭,湘乡,韶山,衡阳,珠晖,雁峰,石鼓,蒸湘,南岳,衡阳,衡南,衡山,衡东,祁东,耒阳,常宁,邵阳,双清,大祥,北塔,新邵,邵阳,隆回,洞口,绥宁,新宁,城步,武冈,邵东,岳阳,岳阳楼,云溪,君山,华容,湘阴,平江,汨罗,临湘,常德,武陵,鼎城,安乡,汉寿,临澧,桃源,石门,津市,张家,永定,武陵,慈利,桑植,益阳,资阳,赫山,桃江,安化,沅江,郴州,北湖,苏仙,桂阳,宜章,永兴,嘉禾,临武,汝城,桂东,安仁,资兴,永州,零陵,冷水,祁阳,东安,双牌,江永,宁远,蓝山,新田,江华,怀化,鹤城,中方,沅陵,辰溪,溆浦,会同,麻阳,新晃,芷江,靖州,洪江,娄底,娄星,双峰,新化,冷水江,涟源,湘西,吉首,泸溪,凤凰,花垣,保靖,古丈,永顺,龙山";
    public List<String> shortList = Arrays.asList(shortString.split(","));
    /**
     * Percentage weight for choosing SilentLivenessActivity, defaulting to 75;
     * startLivenessActivity overwrites it and self from the server, and a failed fetch keeps the
     * previous values.
     */
    private int senseTime = 75;
    private int self = 25;
    public RecyclerView recyclerView;
    public ChooseProjectAdapter adapter;

    private static int REQUESTPERMISSION = 110;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation and view setup happen only on the first call; later calls reuse the cached
        // tree and must first detach it from its old parent, or adding it to the new container
        // would throw.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fra_sign, null);
            context = getActivity();
            initView(rootView);
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        // Runs on every view creation, so each return to this fragment starts a new location
        // request and, in turn, a new project query.
        initBaiduLocation();
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        System.out.println("主页可见" + isVisibleToUser);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the most recently created LocationUtil is stopped here; see initBaiduLocation.
        if (locationUtils != null) {
            locationUtils.stopMonitor();
        }
    }

    public static boolean isneedsearchprojct = false;

    private void initView(View rootView) {
        // Bitwise OR of two CvFaceConfig flags, combining two-thread tracking with 106-point
        // alignment.
        mTrackConfig = CvFaceConfig.CV_FACE_TRACKING_TWO_THREAD | CvFaceConfig.CV_DETECT_ENABLE_ALIGN_106;
        proList = new ArrayList<>();

        tv_changepro = rootView.findViewById(R.id.tv_changepro);
        tv_changepro.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_changepro:// 切换项目
                // Location is asynchronous, so the check below does not wait for this request; it
                // only reads whatever MainActivity.locationcheck holds at the moment of the click.
                initBaiduLocation();
                if (MainActivity.locationcheck == null) {
                    showToastMsgShort("权限未开启或定位失败");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * 初始化，百度地图定位
     *
     */
    public void initBaiduLocation() {
        // Each callback stops its own monitor; the field keeps the newest, for onDestroy.
        final LocationUtil locationUtils = new LocationUtil(getActivity());
        this.locationUtils = locationUtils;
        locationUtils.setmBaiduLocationCallBack(new LocationUtil.BaiduLocationCallBack() {
            @Override
            public void doBaiduLocation(BDLocation location) {

                // A null fix is ignored and the monitor is left running.
                if (location == null) {
                    return;
                }

                baiduLongitude = location.getLongitude() + "";
                baiduLatitude = location.getLatitude() + "";
                // The device's fix drives the project query; the string fields above keep the same
                // values for the liveness intent.
                queryScopeProject(location.getLongitude(), location.getLatitude());
                locationUtils.stopMonitor();
            }
        });
        locationUtils.startMonitor();
    }

    /**
     * 查询基于当前位置的工程项目
     */
    private void queryScopeProject(final double baiduLongitude, final double baiduLatitude) {
        // Shows a blocking loading dialog while the GET runs on a background thread; the result is
        // handled on the main thread.
        new AsyncTask<Void, Void, String>() {
            MyLoadingDialog mDialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mDialog = new MyLoadingDialog(getActivity());
                mDialog.setTitle("请稍等");
                mDialog.setMessage("搜索工程");
                mDialog.show();
            }

            @Override
            protected String doInBackground(Void... params) {
                // Stays null on any of the caught network errors, which onPostExecute reports as a
                // network failure.
                String result = null;
                try {
                    Map<String, String> data = new HashMap<String, String>();
                    data.put("baiduLongitude", baiduLongitude + "");
                    data.put("baiduLatitude", baiduLatitude + "");
                    result = WebUtil.doGet("subproject/project/queryScopeProjectV2", data);
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (NetworkErrorException e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);

                System.out.println("工程" + s);
                mDialog.dismiss();
                // The version check runs after every project query, whether or not the query
                // succeeded.
                CheckVersion();
                // Both lists are emptied before parsing. On a null, malformed or non-"1" response
                // they stay empty, so an earlier result never lingers.
                proList.clear();
                allList.clear();
                if (s == null) {
                    Toast.makeText(getActivity(), "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        JSONObject main = new JSONObject(s);
                        String respCode = main.getString("respCode");
                        // entry is read before respCode is tested, so a response without it throws
                        // JSONException here and nothing is shown.
                        JSONObject entry = main.getJSONObject("entry");
                        if ("1".equals(respCode)) {
                            JSONArray jsonArray = entry.getJSONArray("result");
                            for (int i = 0, length = jsonArray.length(); i < length; i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                ProjectInfo info = new ProjectInfo();
                                info.setProjectName(JsonUtils.getJsonValue(jsonObject, "projectName", null));
                                info.setSearchName(JsonUtils.getJsonValue(jsonObject, "projectName", null));
                                info.setProjectId(JsonUtils.getJsonValue(jsonObject, "projectId", null));
                                // The address is read with an empty default so that the "湖南省" test
                                // below has a string to check.
                                info.setProjectAdress(JsonUtils.getJsonValue(jsonObject, "projectAdress", ""));
                                info.setProjectCoordinate(JsonUtils.getJsonValue(jsonObject, "projectCoordinate", null));
                                // Hunan projects are kept out of the default list but stay in
                                // allList, so they can only be reached through search.
                                if (!info.getProjectAdress().contains("湖南省")) {
                                    proList.add(info);
                                }
                                allList.add(info);
                            }

                            // Only Hunan entries get place names stripped from searchName. Full
                            // names go first, then short ones: "长沙市岳麓区桥梁工程" loses "长沙市" and "岳麓区"
                            // and becomes "桥梁工程". Non-Hunan entries keep the plain project name.
                            for (ProjectInfo info : allList) {
                                if (info.getProjectAdress().contains("湖南省")) {
                                    for (String longname : longList) {
                                        info.setSearchName(info.getSearchName().replace(longname, ""));
                                    }
                                    for (String shortname : shortList) {
                                        info.setSearchName(info.getSearchName().replace(shortname, ""));
                                    }
                                }
                            }

                            SignFra.this.showContractorList();
                        } else if ("2000".equals(respCode)) {
                            Intent intent = new Intent(getActivity(), NoProjectActivity.class);
                            startActivity(intent);
                            getActivity().finish();
                        } else {
                            String responseMsg = entry.getString("respMsg");
                            Toast.makeText(getActivity(), responseMsg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.execute();
    }

    // 展示可以选择的工程
    private void showContractorList() {
        // With no non-Hunan project, no dialog opens, so search is not reachable either.
        if (proList.size() != 0) {

            AlertDialog mAlertDialog = new AlertDialog.Builder(context).create();
            View view = View.inflate(context, R.layout.choose_project_dialog, null);

            SearchView searchView = view.findViewById(R.id.searchView);
            // 获取到TextView的ID
            int id = searchView.getContext().getResources()
                    .getIdentifier("android:id/search_src_text", null, null);
            // 获取到输入框对象
            TextView textView = searchView.findViewById(id);

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
            //       设置TextView在布局中的方向
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            //        设置TextView的layoutParams属性
            textView.setLayoutParams(layoutParams);

            //这就是修改字体大小的
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            //字体的颜色
            textView.setHintTextColor(Color.parseColor("#7B7B7B"));
            // The search callbacks use the adapter field assigned below; they can only fire after
            // show, when it is already set.
            searchView.setOnQueryTextListener(this);
            searchView.clearFocus();

            recyclerView = view.findViewById(R.id.recyclerView);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(linearLayoutManager);
            // The adapter starts out holding the same proList instance the fragment keeps.
            adapter = new ChooseProjectAdapter(proList);
            recyclerView.setAdapter(adapter);

            mAlertDialog.setView(view);
            mAlertDialog.setCancelable(true);
            mAlertDialog.show();

            Window window = mAlertDialog.getWindow();
            // Size is applied after show, once the window exists, so it overrides the dialog's
            // default size; 280 by 400 dp is converted to pixels for the device density.
            window.setLayout(DensityUtil.dip2px(context, 280f),DensityUtil.dip2px(context, 400f));
        } else {
            showToastMsgShort("该范围内没有您的工程");
        }
    }

    /**
     * Inner, non-static class so that row clicks can write the fragment's selected-project fields
     * and call preToNext.
     */
    class ChooseProjectAdapter extends RecyclerView.Adapter<ChooseProjectAdapter.MyHolder> {

        List<ProjectInfo> dataList = new ArrayList<>();

        public ChooseProjectAdapter(List<ProjectInfo> dataList) {
            this.dataList = dataList;
        }

        /**
         * Swaps in a different list reference and redraws every row; the search callbacks pass
         * either searchList or proList.
         */
        public void upDate(List<ProjectInfo> dataList) {
            this.dataList = dataList;
            notifyDataSetChanged();
        }

        @Override
        public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.choose_project_item, parent, false);
            return new MyHolder(view);
        }

        class MyHolder extends RecyclerView.ViewHolder {
            public LinearLayout item;
            public TextView projectName;

            public MyHolder(View itemView) {
                super(itemView);
                this.item = itemView.findViewById(R.id.item);
                this.projectName = itemView.findViewById(R.id.projectName);
            }
        }

        @Override
        public void onBindViewHolder(final MyHolder holder, final int position) {

            holder.projectName.setText(dataList.get(position).getProjectName());
            // position is captured at bind time, and dataList is read when the click happens.
            holder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    projectId = dataList.get(position).getProjectId();
                    projectCoordinate = dataList.get(position).getProjectCoordinate();
                    projectName = dataList.get(position).getProjectName();
                    preToNext();
                }
            });
        }

        @Override
        public int getItemCount() {
            // Treats a null list as empty rather than throwing.
            return dataList == null ? 0 : dataList.size();
        }
    }

    /**
     * 在跳转之前先进行android6.0权限检查
     */
    private void preToNext() {
        // From API 23 on, storage and camera must be granted at runtime. Below that they are
        // granted at install, so the liveness flow starts at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> PermissionList = null;

            if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (PermissionList == null)
                    PermissionList = new ArrayList<>();
                PermissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (getActivity().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                if (PermissionList == null)
                    PermissionList = new ArrayList<>();
                PermissionList.add(Manifest.permission.CAMERA);
            }
            // A null list means both were already granted, so no prompt is needed.
            if (PermissionList == null)
                startLivenessActivity();
            else {
                String[] PermissionArray = new String[PermissionList.size()];
                PermissionList.toArray(PermissionArray);
                // Request code 0 is the one onRequestPermissionsResult checks for.
                requestPermissions(PermissionArray, 0);
            }
        } else
            startLivenessActivity();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 0) {
            // Grants only when the array is non-empty and every entry is granted: [GRANTED,
            // DENIED] gives false, and an empty array, which can come back when the request is
            // interrupted, also gives false.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            if (granted) {
                startLivenessActivity();
            } else {
                this.showToastMsgShort(R.string.txt_error_permission);
            }
        }
    }

    private void startLivenessActivity() {
        // Fetches the routing weights in the background, then always launches one of the liveness
        // activities, even if the fetch failed.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(Void... voids) {
                try {
                    Map<String, String> params = new HashMap<String, String>();
                    return WebUtil.doGetWithout("verify/face/faceProbability/v1", params);
                } catch (NetworkErrorException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String jsonString) {
                super.onPostExecute(jsonString);
                // A null or empty body skips parsing, so the current senseTime and self stay in
                // use.
                if (!TextUtils.isEmpty(jsonString)) {
                    try {
                        JSONObject job = new JSONObject(jsonString);
                        String respCode = job.getString("respCode");
                        JSONObject entry = job.getJSONObject("entry");
                        // Read only for its side effect: a missing respMsg throws here and skips
                        // the weight update.
                        entry.getString("respMsg");
                        if ("1".equals(respCode)) {
                            // Missing keys fall back to 75 and 25.
                            senseTime = JsonUtils.getIntegerValue(entry, "senseTime", 75);
                            self = JsonUtils.getIntegerValue(entry, "self", 25);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // nextInt(100) + 1 yields 1..100, so "mark <= senseTime" with the default 75 sends
                // marks 1..75 (75 of 100) to SilentLivenessActivity and 76..100 to
                // LivenessActivity. A senseTime of 0 always picks LivenessActivity, and 100 or
                // more always picks SilentLivenessActivity.
                int mark = new Random().nextInt(100) + 1;

                if (mark <= senseTime) {
                    // Both branches send identical extras and finish the host, so the user cannot
                    // return to this screen with Back.
                    Intent intent = new Intent(getActivity(), SilentLivenessActivity.class);
                    intent.putExtra("projectId", projectId);
                    intent.putExtra("projectName", projectName);
                    intent.putExtra("proList", (Serializable) proList);
                    intent.putExtra("projectCoordinate", projectCoordinate);
                    intent.putExtra("baiduLongitude", baiduLongitude);
                    intent.putExtra("baiduLatitude", baiduLatitude);
                    getActivity().startActivity(intent);
                    getActivity().finish();
                } else {
                    Intent intent = new Intent(getActivity(), LivenessActivity.class);
                    intent.putExtra("projectId", projectId);
                    intent.putExtra("projectName", projectName);
                    intent.putExtra("proList", (Serializable) proList);
                    intent.putExtra("projectCoordinate", projectCoordinate);
                    intent.putExtra("baiduLongitude", baiduLongitude);
                    intent.putExtra("baiduLatitude", baiduLatitude);
                    getActivity().startActivity(intent);
                    getActivity().finish();
                }

            }
        }.execute();

    }

    private void CheckVersion() {
        // Without a connection it shows a toast and sends no request.
        if (!NetUtils.isConnection(getActivity())) {
            showToastMsgShort("您还没有联网");
            return;
        }
        new AsyncTask<Void, Void, String>() {
            String version;

            {
                // The instance initializer reads the version name on the calling main thread, when
                // the task is built, before doInBackground runs.
                this.version = AppUtils.getVersionName(getActivity());
            }

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected String doInBackground(Void... params) {
                try {
                    Map<String, String> data = new HashMap();
                    data.put("sourcetype", "01");
                    data.put("versionParam", version);
                    return WebUtil.doPost("versionCheck/versionCheckFace", data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                if (s == null) {
                    showToastMsgShort("版本检查失败");
                } else {
                    try {
                        JSONObject object = new JSONObject(s);
                        String respCode = object.getString("respCode");
                        JSONObject entry = object.getJSONObject("entry");
                        String respMsg = entry.getString("respMsg");
                        // "90001" means already current and does nothing. "90002" carries update
                        // data. Any other code shows the server message.
                        if (respCode.equals("90001")) {//当前版本是最新的，不需要更新

                        } else if (respCode.equals("90002")) {
                            JSONObject versionObject = entry.getJSONObject("version");
                            String updateFileUrl = versionObject.getString("updateFileUrl");
                            ((MainActivity) getActivity()).apkUrlO = updateFileUrl;
                            String describe = versionObject.getString("describe");
                            Updata(updateFileUrl, describe);
                        } else {
                            showToastMsgShort(respMsg);
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.execute();
    }

    /**
     * The host must be a MainActivity, or the cast fails.
     */
    private void Updata(String updateFileUrl, String describe) {
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.Updata(updateFileUrl, describe);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {

        // Clears and refills the same list the adapter may already show; upDate then redraws it.
        // The text is run through the same two place-name passes as the Hunan searchNames, so
        // "长沙市桥梁" becomes "桥梁" and matches "桥梁工程".
        searchList.clear();

        for (String longname : longList) {
            query = query.replace(longname, "");
        }
        for (String shortname : shortList) {
            query = query.replace(shortname, "");
        }
        // Text that is empty, or made only of place names ("长沙" becomes empty), restores the
        // default non-Hunan list.
        if (!TextUtils.isEmpty(query)) {
            for (ProjectInfo info : allList) {
                if (info.getSearchName().contains(query)) {
                    searchList.add(info);
                }
            }
            adapter.upDate(searchList);
        } else {
            adapter.upDate(proList);
        }
        // Returning false lets the SearchView go on with its default submit handling.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Runs on each keystroke with the same strip-and-filter logic as submit, so results update
        // while typing.
        searchList.clear();

        for (String longname : longList) {
            newText = newText.replace(longname, "");
        }
        for (String shortname : shortList) {
            newText = newText.replace(shortname, "");
        }
        // Filtering scans allList, so a match can be a Hunan project that the default list hides.
        if (!TextUtils.isEmpty(newText)) {
            for (ProjectInfo info : allList) {
                if (info.getSearchName().contains(newText)) {
                    searchList.add(info);
                }
            }
            adapter.upDate(searchList);
        } else {
            adapter.upDate(proList);
        }
        return false;
    }
}
