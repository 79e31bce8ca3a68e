/*
 * Lets the user pick departments from a tree and returns the picked numbers and names,
 * comma-joined, to the caller with result code 1. The server reply is Base64-decoded and unzipped
 * on a worker thread into a static string shared by all instances. setPreson builds the tree from
 * that string, first at creation and again when a load finishes. Numbers and names passed in by
 * the caller become a preselection map that is handed to the tree adapter.
 */
package com.daldedex.oa.message.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.message.InfoApplication;
import com.daldedex.oa.message.adapter.TreeAdapter;
import com.daldedex.oa.message.entity.Node;
import com.daldedex.oa.message.helper.ZipHelper;
import com.valbenor.oa.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TreeActivity extends Activity implements AdapterView.OnItemClickListener,View.OnClickListener
{

	private ListView code_list;
	private Button mOK_bt,mCancel_bt;
	private String mUserMark;
	private TreeActivity oThis=this;
	private String selDeptNos = "";
	private String selDeptNms = "";
	/**
	 * Maps preselected department numbers to names; it is filled in onCreate and passed to the
	 * adapter.
	 */
	private Map<String, String> temp=null;
	private Boolean IfOnlyGetLeafItem=true;
	
	/**
	 * Because this is static, a loaded list outlives the activity, and later instances reuse it
	 * without a new request.
	 */
	private static String mDeptList = "";
	
	/**
	 * Runs the network call on a worker thread, so the screen does not wait for the server; once
	 * the list has loaded, the tree is built again from it on the main thread.
	 */
	public void Thread_GetmDeptList()
	{
        Thread t1 = new Thread(){
 			@Override
			public void run() {
				GetmDeptList();
				runOnUiThread(new Runnable() {
					public void run() {
						setPreson();
					}
				});
			}};
        t1.start();
	}
	@SuppressLint("NewApi")
	public void GetmDeptList() 
	{
		HttpURLConnection conn2 = null;
		try 
		{
			InfoApplication myApplication=(InfoApplication)getApplication();
			//根据服务器路径创建URL对象
			URL u2 = new URL(myApplication.getSERVER_PATH() + "/WebOA.dll/" + "GetDeptList?" +
					"UserMark=" + mUserMark);

			//打开URL连接
			conn2 = (HttpURLConnection) u2.openConnection();
			//得到输入流
			BufferedReader br2 = new BufferedReader(
					new InputStreamReader(conn2.getInputStream()));
			
			// Only the first line of the reply is read and decoded.
			mDeptList = br2.readLine();
       		byte[] data = Base64.decode(mDeptList,Base64.DEFAULT);
       		mDeptList = ZipHelper.unZipByteToString(data);
       		
       		// A reply of the text "null" is stored as empty, the same as a failed load.
       		if (mDeptList.equalsIgnoreCase("null"))
				mDeptList = "";
		} catch (Exception e) {
			e.printStackTrace();
			// An empty or undecodable reply is not kept, so the next onCreate loads it again.
			mDeptList = "";
		} finally{
			if (conn2 != null)
				conn2.disconnect();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_info_seldept);
		
		code_list=(ListView) findViewById(R.id.code_list);
		code_list.setOnItemClickListener(this);
		
		mOK_bt=(Button) findViewById(R.id.Select_bt);
		mCancel_bt=(Button) findViewById(R.id.Cancel_bt);		
		mOK_bt.setOnClickListener(this);
		mCancel_bt.setOnClickListener(this);
		
		//获得传入的参数
        Intent FIntent = getIntent();
        mUserMark = FIntent.getStringExtra("UserMark");
        selDeptNos= FIntent.getStringExtra("DeptNo");
        selDeptNms=FIntent.getStringExtra("DeptNm");
        // Defaults to leaf-only selection when the caller passes no flag.
        IfOnlyGetLeafItem=FIntent.getBooleanExtra("OnlyGetLeafItem", true);
        temp=new HashMap<String, String>();

        // Both extras must be present. Pairs are made by index up to the shorter list, so "3,7,9"
        // with "Sales,Ops" gives {3=Sales, 7=Ops}.
        if(selDeptNms != null && selDeptNos != null)
        {
        	String[] tempNo=selDeptNos.split(",");
        	String[] tempNm=selDeptNms.split(",");
        	int leng=0;
        	if (tempNo.length>tempNm.length)
        	{
        		leng=tempNm.length;
        	}else
        	{
        		leng=tempNo.length;
        	}
        	for (int i=0;i<leng;i++)
        	{
        		temp.put(tempNo[i], tempNm[i]);
        	}
        }
        
        // Compares references to the "" literal; this load only runs when the list is still empty.
        // Until it arrives, the tree below holds only the root.
        if (mDeptList == "")
        	Thread_GetmDeptList();
        
		// Runs on every creation, so a list cached by an earlier instance fills the tree at once.
		setPreson();
	}

	/**
	 * 按钮事件处理
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.Cancel_bt://取消
				this.finish();
					break;
			case R.id.Select_bt://选择按钮
			{
				String DeptNos="",DeptNms="";
				if(this.IfOnlyGetLeafItem)
				{
					// Leaf mode keeps only selected leaf nodes, so checked parent departments are
					// left out of the result.
					List<Node> nodes = ((TreeAdapter)this.code_list.getAdapter()).getSeletedNodes();
					for(int i=0;i<nodes.size();i++) 
					{
						 Node n=nodes.get(i);
						 if (n.isLeaf())
						 {
							 // A comma goes before every entry except the first, giving for
							 // example "3,7".
							 if (!DeptNos.equals("")) 
							 {
								 DeptNos += ",";
								 DeptNms += ",";
							 }
							 DeptNos += n.getValue();
							 DeptNms += n.getText();
						 }
					}
				}else
				{
					// Outside leaf mode, every node from getSeletedNodes2 is returned, leaf or
					// not.
					List<Node> nodes = ((TreeAdapter)this.code_list.getAdapter()).getSeletedNodes2();
					for(int i=0;i<nodes.size();i++) 
					{
						 Node n=nodes.get(i);
						 if (!DeptNos.equals("")) 
						 {
							 DeptNos += ",";
							 DeptNms += ",";
						 }
						 DeptNos += n.getValue();
						 DeptNms += n.getText();
					}
				}
				// With nothing picked, the screen stays open after the toast, because break skips
				// setResult and finish.
				if (DeptNms.equals("") && DeptNos.equals("")) 
				{
					UIHelper.showCustomTost(this, 3, "请选择部门!", 0);
					break;
				}
				Intent data = new Intent();
				//把返回数据存入Intent
				data.putExtra("DeptNos",DeptNos);
				data.putExtra("DeptNms",DeptNms);
				//设置返回数据
				this.setResult(1,data);
				//关闭Activity 
				this.finish();
			}
				break;
				
			default:
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		TreeAdapter ta=(TreeAdapter)parent.getAdapter();
		// Tapping a row opens or closes it instead of selecting it.
		ta.ExpandOrCollapse(position);
	}

	//初始化控件数据
	@SuppressLint("NewApi")
	private void setPreson(){
		Node root = new Node("全部部门", "0");
	    Node PrvNode=null;

		if(!mDeptList.equalsIgnoreCase("null")){
			JSONArray ja;
			try {
				// An empty list makes the JSONObject constructor throw; that is caught below and
				// leaves a tree with only the root.
				ja = new JSONObject(mDeptList).getJSONArray("TABLE");
				for (int i = 0; i < ja.length(); i++)
				{
					JSONObject jr = ja.getJSONObject(i);
					// F0 is the department number, F2 its Base64-encoded name and F3 its parent
					// number.
					String DeptNo = jr.getString("F0");
					byte[] b2 = Base64.decode(jr.getString("F2"),Base64.DEFAULT);
	   				// The name bytes are decoded with the platform's default charset.
	   				String DeptNm = new String(b2);
	   				String Up = jr.getString("F3");
					Node n1 = new Node(DeptNm, DeptNo);

					//有上级部门时，沿前一节点及其祖先查找上级
					if(!Up.equalsIgnoreCase("") && !Up.equalsIgnoreCase("null") ){
						// Rows must therefore come in depth-first order. For rows A, B (under A),
						// C (under B) and D (under A), D's search checks C, then B, then A. A row
						// whose parent is not on that path gets no parent and is left out of the
						// tree.
						Node TempNo=PrvNode;
						while (TempNo!=null)
						{
							if (TempNo.getValue().equalsIgnoreCase(Up))
							{
								n1.setParent(TempNo);
								TempNo.add(n1);
								break;
							}
							TempNo = TempNo.getParent();
						}
					}else{
						n1.setParent(root);
						root.add(n1);
					}
					// Each row, attached or not, becomes the starting point for the next row's
					// search.
					PrvNode=n1;
				}
			} catch (JSONException e) {
				// A parse error stops the loop but keeps the nodes built so far.
				e.printStackTrace();
			}
		}

		// A new adapter is set on each call, so the rebuild after loading replaces the root-only
		// tree.
		TreeAdapter ta = new TreeAdapter(oThis, root,temp);
		ta.setCheckBox(true);
		ta.
		setExpandedCollapsedIcon(R.drawable.tree_ex,R.drawable.tree_ec);
		ta.setExpandLevel(1);
		this.code_list.setAdapter(ta);
	}
	
}
