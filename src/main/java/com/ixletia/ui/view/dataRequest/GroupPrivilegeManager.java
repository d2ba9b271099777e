/*
 * Builds the list of group privileges shown for a user, fills each entry from the server's
 * per-group privilege data, and writes edited choices back. buildPowerList creates ten top-level
 * entries, one of which groups four child entries. applyGroupPrivilege rebuilds that list and
 * copies values from the matching server modules into it. Privilege values are hex strings that
 * hasPrivilege tests against per-tag masks from defaultPrivValues, and getPrivValue2 turns a
 * checked flag back into a mask string before savePrivileges posts it. loadGroupPrivilege and
 * syncGroupPrivilege query the same endpoint; the second uses a cached RecycledNetwork and only
 * refreshes the GroupPowerModel map.
 */
package com.ixletia.ui.view.dataRequest;

import android.text.TextUtils;

import com.ixletia.R;
import com.ixletia.app.BaseApplication;
import com.ixletia.app.UserManager;
import com.ixletia.base.network.Network;
import com.ixletia.base.network.NetworkFuture;
import com.ixletia.base.network.NetworkListener;
import com.ixletia.base.network.RecycledNetwork;
import com.ixletia.base.network.RestfulUrlPlaceHolder;
import com.ixletia.base.network.UrlConfiguration;
import com.ixletia.base.network.VolleyManager;
import com.ixletia.base.network.error.NetworkError;
import com.ixletia.base.network.error.NetworkServerError;
import com.ixletia.base.network.error.NetworkTimeoutError;
import com.ixletia.bean.GroupPowerModel;
import com.ixletia.bean.ModulePriv;
import com.ixletia.bean.PersonPower;
import com.ixletia.bean.UserGroupPriv;
import com.ixletia.remote.UrlDeclaredJsonEntity;
import com.ixletia.remote.UrlDeclaredStringEntity;
import com.ixletia.ui.listener.ListResultListener;
import com.ixletia.ui.listener.PersonPowerListener;

import utils.CommonUtil;
import utils.DialogHelper;

import greendao.robot.User;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class GroupPrivilegeManager {
    /**
     * Null until buildPowerList runs. applyGroupPrivilege replaces it on every call, so a list
     * handed to a listener earlier is not the one updated later.
     */
    ArrayList<PersonPower> powerList;
    /**
     * Passed to dialog.showLoading together with the request handle in loadGroupPrivilege.
     */
    final String requestTag="http_tag_group_choice";

	public GroupPrivilegeManager() {}

    /**
     * Creates the ten top-level entries in display order, each taking its icon from powerIcons at
     * the same index. The third entry has no tag ID and holds an ArrayList of four child entries
     * instead of a label string. applyGroupPrivilege and savePrivileges rely on that shape, an
     * empty tag with a non-String object, to tell a group node from a leaf.
     */
    public void buildPowerList(){
        powerList = new ArrayList<PersonPower>();

        //1.党员（群成员）权限
        PersonPower personPower1 = new PersonPower();
        personPower1.setTagID("PT");
        personPower1.setImage(powerIcons[0]);
        personPower1.setObject(CommonUtil.getAppString(R.string.main_page_party_member));

        //2.活动统计权限
        PersonPower personPower2 = new PersonPower();
        personPower2.setTagID("GS");
        personPower2.setImage(powerIcons[1]);
        personPower2.setObject(CommonUtil.getAppString(R.string.main_page_activity_statistic));

        //3.三会一课权限(树节点，共四个权限)
        PersonPower personPower3 = new PersonPower();
        // Left without a tag ID on purpose: the empty tag marks this entry as a group node.
        personPower3.setImage(powerIcons[2]);
        // 三会一课下属权限(4个)
        ArrayList<PersonPower> threeMeetingOneCourseList = new ArrayList<PersonPower>();
        PersonPower personPowerChild1 = new PersonPower();
        personPowerChild1.setTagID("GM");
        personPowerChild1.setObject(CommonUtil.getAppString(R.string.main_group_party_member_meeting));
        PersonPower personPowerChild2 = new PersonPower();
        personPowerChild2.setTagID("CM");
        personPowerChild2.setObject(CommonUtil.getAppString(R.string.main_party_branch_meeting));
        PersonPower personPowerChild3 = new PersonPower();
        personPowerChild3.setTagID("TM");
        personPowerChild3.setObject(CommonUtil.getAppString(R.string.main_party_small_organize_meeting));
        PersonPower personPowerChild4 = new PersonPower();
        personPowerChild4.setTagID("PL");
        personPowerChild4.setObject(CommonUtil.getAppString(R.string.main_party_class));

        threeMeetingOneCourseList.add(personPowerChild1);
        threeMeetingOneCourseList.add(personPowerChild2);
        threeMeetingOneCourseList.add(personPowerChild3);
        threeMeetingOneCourseList.add(personPowerChild4);

        personPower3.setObject(threeMeetingOneCourseList);

        //4.组织生活会议
        PersonPower personPower4 = new PersonPower();
        personPower4.setTagID("LM");
        personPower4.setImage(powerIcons[3]);
        personPower4.setObject(CommonUtil.getAppString(R.string.main_party_life_meeting_publish));

        //5.党内投票
        PersonPower personPower5 = new PersonPower();
        personPower5.setTagID("GV");
        personPower5.setImage(powerIcons[4]);
        personPower5.setObject(CommonUtil.getAppString(R.string.main_party_inner_party_voting_publish));

        //6.党日活动
        PersonPower personPower6 = new PersonPower();
        personPower6.setTagID("DA");
        personPower6.setImage(powerIcons[5]);
        personPower6.setObject(CommonUtil.getAppString(R.string.main_party_day_activities_publish));

        //7.心得推荐
        PersonPower personPower7 = new PersonPower();
        personPower7.setTagID("LE");
        personPower7.setImage(powerIcons[6]);
        personPower7.setObject(CommonUtil.getAppString(R.string.main_party_experience_recommend));

        //8.党费缴纳管理
        PersonPower personPower8 = new PersonPower();
        personPower8.setTagID("PP");
        personPower8.setImage(powerIcons[7]);
        personPower8.setObject(CommonUtil.getAppString(R.string.main_party_manager_pay));

        //9.分组分享
        PersonPower personPower9 = new PersonPower();
        personPower9.setTagID("GA");
        personPower9.setImage(powerIcons[8]);
        personPower9.setObject(CommonUtil.getAppString(R.string.main_company_group_share_publish));

        //10.公司推荐阅读
        PersonPower personPower10 = new PersonPower();
        personPower10.setTagID("RT");
        personPower10.setImage(powerIcons[9]);
        personPower10.setObject(CommonUtil.getAppString(R.string.main_company_recommend_read_publish));

        powerList.add(personPower1);
        powerList.add(personPower2);
        powerList.add(personPower3);
        powerList.add(personPower4);
        powerList.add(personPower5);
        powerList.add(personPower6);
        powerList.add(personPower7);
        powerList.add(personPower8);
        powerList.add(personPower9);
        powerList.add(personPower10);
    }

    /**
     * Fetches the user's privileges in one group with a GET built from groupName and uid, and
     * reports either the rebuilt powerList or an error message to listener. The passed cancelable
     * is cancelled first if still active. The loading indicator is dismissed in both callbacks
     * before listener is called.
     */
    public void loadGroupPrivilege(Network.Cancelable cancelable,
                                   final DialogHelper dialog,
                                   final String groupName,
                                   final String uid,
                                   final PersonPowerListener listener){
        if (cancelable != null && !cancelable.isCanceled()) {
            cancelable.cancel();
        }

        UrlDeclaredStringEntity entity = new UrlDeclaredStringEntity() {
            // These annotated fields carry groupName and uid into the request entity.
            @RestfulUrlPlaceHolder
            String group = groupName;

            @RestfulUrlPlaceHolder
            String user  = uid;

            @Override
            protected int method() {
                return HttpMethod.GET;
            }

            @Override
            public String host() {
                return "get_user_privilege_ingroup_url";
            }
        };

        Network.Cancelable request = Network.getInstance().connect(entity,
                new NetworkListener.JsonListener() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        dialog.dismissLoading();

                        String message = jsonObject.optString("message");
                        int code = jsonObject.optInt("code",-1);

                        // A reply without a code defaults to -1 and counts as failure. An empty
                        // server message is then replaced with the generic failure text.
                        if (code==0){
                            try {
                                // If data is absent or fails to parse, onError is called with
                                // the generic failure message.
                                UserGroupPriv userGroupPriv = VolleyManager.sGson.fromJson(jsonObject.optString("data"), UserGroupPriv.class);
                                if (userGroupPriv!=null){
                                    // Only editable data replaces the GroupPowerModel map of tag
                                    // ID to hasPrivilege result. A duplicate tag ID keeps the last
                                    // module's result. The list passed to listener is rebuilt
                                    // whether or not the data is editable.
                                    if (userGroupPriv.isEditable()){
                                        //可编辑权限，用户权限为所返回数据中的用户权限数据
                                        HashMap<String,Boolean> map = new HashMap<String,Boolean>();

                                        for (int i=0;i<userGroupPriv.getModules().size();i++){
                                            boolean isChecked = hasPrivilege(userGroupPriv.getModules().get(i).getTagID(),
                                                    userGroupPriv.getModules().get(i).getPrivValue());

                                            map.put(userGroupPriv.getModules().get(i).getTagID(),isChecked);
                                        }

                                        //将权限结果存入单例
                                        GroupPowerModel.getInstance().setMap(map);
                                    }

                                    applyGroupPrivilege(userGroupPriv);
                                    listener.onPowersLoaded(powerList);
                                }else{
                                    listener.onError(CommonUtil.getAppString(R.string.main_net_fail));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                listener.onError(CommonUtil.getAppString(R.string.main_net_fail));
                            }
                        }else{
                            if (TextUtils.isEmpty(message)){
                                message = CommonUtil.getAppString(R.string.main_net_fail);
                            }

                            listener.onError(message);
                        }
                    }

                    @Override
                    public void onError(NetworkError networkError) {
                        dialog.dismissLoading();

                        // Server errors, timeouts and every other NetworkError each map to their
                        // own localized message.
                        if (networkError instanceof NetworkServerError) {
                            listener.onError(CommonUtil.getAppString(R.string.main_net_server_err));
                        }else if (networkError instanceof NetworkTimeoutError) {
                            listener.onError(CommonUtil.getAppString(R.string.main_net_timeout));
                        }else {
                            listener.onError(CommonUtil.getAppString(R.string.main_net_connect_err));
                        }
                    }
                });

        dialog.showLoading(requestTag, null, request);

    }

    /**
     * Rebuilds powerList from scratch, so earlier edits to it are dropped. Each leaf, meaning a
     * top-level entry with a tag and a String label or a child of the group node, takes power,
     * availability and the raw privilege value from the first module with the same tag ID. A leaf
     * with no matching module keeps the values of a fresh PersonPower. modules must not be null.
     */
    public void applyGroupPrivilege(UserGroupPriv userGroupPriv) {
    	buildPowerList();
		ArrayList<ModulePriv> modules = userGroupPriv.getModules();
        for (int i=0;i<powerList.size();i++){
            // An entry counts as a group node when its tag is empty or its object is not a String.
            // The cast below assumes that object is then an ArrayList of PersonPower, which holds
            // for every entry buildPowerList creates.
            if (TextUtils.isEmpty(powerList.get(i).getTagID())||!(powerList.get(i).getObject() instanceof String)){
                ArrayList<PersonPower> ps = (ArrayList<PersonPower>) powerList.get(i).getObject();
                for(int j=0;j<ps.size();j++){
                    for (int k=0;k<modules.size();k++){
                        if (ps.get(j).getTagID().equals(modules.get(k).getTagID())){
                            // For example, a CM module with privValue 0x0000000300000007 meets its
                            // mask, so power is set to true.
                            ps.get(j).setPower(hasPrivilege(modules.get(k).getTagID(),
                                    modules.get(k).getPrivValue()));
                            ps.get(j).setAvailable(modules.get(k).isAvailable());
                            ps.get(j).setPrivValue(modules.get(k).getPrivValue());
                            break;
                        }
                    }
                }

                powerList.get(i).setObject(ps);
            }else{
                for (int k=0;k<modules.size();k++){
                    if (powerList.get(i).getTagID().equals(modules.get(k).getTagID())){
                        powerList.get(i).setPower(hasPrivilege(modules.get(k).getTagID(),modules.get(k).getPrivValue()));
                        powerList.get(i).setAvailable(modules.get(k).isAvailable());
                        powerList.get(i).setPrivValue(modules.get(k).getPrivValue());
                        break;
                    }
                }
            }
        }
	}
	
	/**
	 * Writes the edited powers back for the user in param and sends the logged-in user from
	 * UserManager along with them. Nothing is sent and listener is not called when either user
	 * lacks a uid or group, when param or powers is null, or when UserGroupPriv.setGroupObject
	 * returns null. On code 0 listener gets onListLoaded(null); otherwise it gets onError with the
	 * server message, which may be empty.
	 */
	public void savePrivileges(final ArrayList<PersonPower> powers,
			final User param, final DialogHelper dialog, Network.Cancelable cancelable,
			final ListResultListener listener){
		if (cancelable!=null&&!cancelable.isCanceled()){
			cancelable.cancel();
		}
		
		//将实体类转换为json串并发送上传服务器
		User user = UserManager.getInstance().getUser();
		if (user!=null&&!TextUtils.isEmpty(user.getUid())&&
				!TextUtils.isEmpty(user.getGroup())&&
				param!=null&&
				!TextUtils.isEmpty(param.getUid())&&
				!TextUtils.isEmpty(param.getGroup())&&
				powers!=null){
			
			// Overwrites each privValue in place from its isPower flag. A leaf gets its full mask
			// or "0x0", and each child of a group node is handled the same way. Entries matching
			// neither shape keep their old privValue.
			for(PersonPower power:powers){
				if (!TextUtils.isEmpty(power.getTagID())&&
						(power.getObject() instanceof String)){
					//一级权限
					power.setPrivValue(getPrivValue2(power.getTagID(), power.isPower()));
				}else if (TextUtils.isEmpty(power.getTagID())&&
						!(power.getObject() instanceof String)){
					//二级权限
					ArrayList<PersonPower> list = (ArrayList<PersonPower>) power.getObject();
					
					for(int i=0;i<list.size();i++){
						list.get(i).setPrivValue(getPrivValue2(list.get(i).getTagID(), list.get(i).isPower()));
					}
				}
			}
			
			final JSONObject postData = UserGroupPriv.setGroupObject(powers, param, user);
			
			if (postData==null){
				return;
			}
			
			UrlDeclaredJsonEntity entity = new UrlDeclaredJsonEntity() {
				JSONObject jsonObject = postData;
				
				@Override
				public String host() {
					return "set_user_privilege_ingroup_url";
				}
				
				
				@Override
				public boolean isJsonObject() {
					return true;
				}
			};
			
			Network.getInstance().connect(entity,
					new NetworkListener.JsonListener() {
						
						@Override
						public void onSuccess(JSONObject response) {
							String message = response.optString("message");
							int code = response.optInt("code", -1);
							
							if (code==0){
								listener.onListLoaded((ArrayList<?>)null);
							}else{
								listener.onError(message);
							}
						}

						@Override
						public void onError(NetworkError networkError) {
							// A null networkError produces no callback.
							if (networkError != null) {
								if (networkError instanceof NetworkServerError) {
									listener.onError(CommonUtil
											.getAppString(R.string.main_net_server_err));
								} else if (networkError instanceof NetworkTimeoutError) {
									listener.onError(CommonUtil
											.getAppString(R.string.main_net_timeout));
								} else {
									listener.onError(CommonUtil
											.getAppString(R.string.main_net_connect_err));
								}
							}
						}
					});
		}
	}


	/*
	第一个掩码：0x0000000000000001
    0x0000000000000002
    0x0000000000000004
    0x0000000000000008
    0x0000000000000010
    0x0000000000000020
    0x0000000000000040
    0x0000000000000080
    0x0000000000000100
    0x0000000000000200
    0x0000000000000400
    0x0000000000000800

    ************第二个掩码起：****************。0x0000000100000000
    0x0000000200000000
    0x0000000400000000
    0x0000000800000000
    0x0000001000000000
    0x0000002000000000
    0x0000004000000000
    0x0000008000000000

    依次类推
	 */
	public boolean hasPrivilege(String tagID,String privValue){
		// Returns true only when every bit of the tag's mask is set in privValue. The value may
		// carry a 0x prefix and upper-case digits. An unknown tagID, an empty value or non-hex
		// text gives false; parse errors land in the catch.
		try {
			if (TextUtils.isEmpty(privValue)){
				return false;
			}
			
			String targetString = privValue.toLowerCase();
			
			if (!TextUtils.isEmpty(targetString)&&targetString.startsWith("0x")){
				targetString = targetString.substring(2);
			}
			
			String maskString = defaultPrivValues().get(tagID);
			
			if (!TextUtils.isEmpty(maskString)){
				maskString = maskString.substring(2);
			}
			
			// With 8 or fewer target digits the result is false whenever the mask has more than 8
			// digits, and every mask in defaultPrivValues does. For GS, the value 0x1 gives the
			// target "1" against a 16-digit mask and returns false. The "0x0" that getPrivValue2
			// writes for an unchecked entry is also rejected here.
			if (TextUtils.isEmpty(targetString)
					|| TextUtils.isEmpty(maskString)
					|| targetString.length() <= 8) {
				if (!TextUtils.isEmpty(maskString)&&maskString.length()>8){
					//表意不明确或未开通权限为否
					return false;
				}else if (!TextUtils.isEmpty(maskString)&&!TextUtils.isEmpty(targetString)){
					//判断所得单个权限
					long target = Long.parseLong(targetString,16);
					long mask = Long.parseLong(maskString,16);

					return (target & mask) == mask;
				}else{
					//输入无效
					return false;
				}
			} else {
				// Both strings are split into a high part and the low 8 digits, so each parse stays
				// within long range even when the top bit is set. Example for CM, mask
				// 0000000300000007: the value 0x0000000300000007 gives 3&3==3 and 7&7==7, so the
				// result is true. The value 0x0000000100000007 fails, since 1&3 is 1.
				String targetFirst = targetString.substring(0, targetString.length() - 8);
				String targetSecond = targetString.substring(targetString.length() - 8);
				
				long target1 = Long.parseLong(targetFirst, 16);
				long target2 = Long.parseLong(targetSecond, 16);
				
				// The mask is split after its first 8 digits, so its halves line up with the
				// target's only when the mask has exactly 16 digits, as every default mask does. A
				// mask of 8 or fewer digits gives false.
				if (maskString.length() >= 8 && maskString.length() != 8){
					String maskFirst = maskString.substring(0, 8);
					String maskSecond = maskString.substring(8);
					
					long mask1 = Long.parseLong(maskFirst, 16);
					long mask2 = Long.parseLong(maskSecond, 16);

					return (target1 & mask1) == mask1&&(target2&mask2)==mask2;
				}else{
					return false;
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	/**
	 * Works as the inverse of hasPrivilege for one tag. A checked entry gets its full default
	 * mask, which hasPrivilege accepts, and an unchecked one gets "0x0", which it rejects. An
	 * unknown tagID with isCheck true returns null.
	 */
	public String getPrivValue2(String tagID,boolean isCheck){
		if (isCheck){
			return defaultPrivValues().get(tagID);
		}else{
			return "0x0";
		}
	}
	
	/**
	 * Builds a fresh map on each call, and hasPrivilege calls it once per check. Every mask is 0x
	 * followed by 16 hex digits, which the split in hasPrivilege depends on. LA has a mask but no
	 * entry in buildPowerList.
	 */
	public HashMap<String,String> defaultPrivValues(){
		HashMap<String,String> map = new HashMap<String,String>();
		
		map.put("PT", "0x000000000000001F");
		map.put("GS", "0x0000000000000001");
		map.put("GM", "0x0000000300030007");
		
        map.put("CM", "0x0000000300000007");
        map.put("TM", "0x0000000300000007");
        map.put("PL", "0x0000000300000007");
		
		map.put("LM", "0x0000000300000007");
		map.put("DA", "0x0000000300000007");
		map.put("GV", "0x0000000300000007");
		map.put("LE", "0x0000000300000007");
		map.put("GA", "0x0000000300000007");
		map.put("PP", "0x0000000300000007");
		map.put("RT", "0x0000000300000007");
		map.put("LA", "0x0000000300000007");
		
		return map;
	}

    /**
     * Queries the same endpoint as loadGroupPrivilege through the cached RecycledNetwork and reads
     * the response string from the returned future. On code 0 it replaces the GroupPowerModel map
     * without checking editability. No dialog or powerList is touched, listener is not invoked,
     * and any failure, including empty or unparsable data, is only printed.
     */
    public void syncGroupPrivilege(final String groupName,
                                   final String uid,
                                   final PersonPowerListener listener){
        UrlDeclaredStringEntity entity = new UrlDeclaredStringEntity() {
            @RestfulUrlPlaceHolder
            String group = groupName;

            @RestfulUrlPlaceHolder
            String user  = uid;

            @Override
            protected int method() {
                return HttpMethod.GET;
            }

            @Override
            public String host() {
                return "get_user_privilege_ingroup_url";
            }
        };


        NetworkFuture networkFuture = getRecycledNetwork().connect(entity);
        try {
            String string  = networkFuture.get();

            if (!TextUtils.isEmpty(string)){
                JSONObject jsonObject = new JSONObject(string);

                int code = jsonObject.optInt("code",-1);

                if (code==0){

                    UserGroupPriv userGroupPriv = VolleyManager.sGson.fromJson(jsonObject.optString("data"), UserGroupPriv.class);
                    HashMap<String,Boolean> map = new HashMap<String,Boolean>();

                    for (int i=0;i<userGroupPriv.getModules().size();i++){
                        boolean isChecked = hasPrivilege(userGroupPriv.getModules().get(i).getTagID(),
                                userGroupPriv.getModules().get(i).getPrivValue());

                        map.put(userGroupPriv.getModules().get(i).getTagID(),isChecked);
                    }

                    //将权限结果存入单例
                    GroupPowerModel.getInstance().setMap(map);

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	/**
	 * Created by the first getRecycledNetwork call and reused by later ones.
	 */
	private RecycledNetwork recycledNetwork;
	/**
	 * Creates the Network singleton when it is absent, loading the URL configuration from the
	 * application first. It then creates the RecycledNetwork once and caches it.
	 */
	public RecycledNetwork getRecycledNetwork() {
		if (Network.getInstance() == null) {
			UrlConfiguration
					.loadUrlConfiguration(BaseApplication.getInstance());

			Network.newInstance(BaseApplication.getInstance());
		}
		
		if (recycledNetwork == null) {
			recycledNetwork = new RecycledNetwork(
					BaseApplication.getInstance());
		}
		return recycledNetwork;
	}

    /**
     * Icon resources indexed in the order of the top-level entries in buildPowerList, with index 2
     * used by the group node. A new top-level entry needs an icon at its matching index.
     */
    int[] powerIcons = {
                R.drawable.ic_party_group_power,
                R.drawable.ic_activity_statistics,
                R.drawable.ic_three_meeting_one,
                R.drawable.ic_party_life,
                R.drawable.ic_party_voting,
                R.drawable.ic_party_day_activity,
                R.drawable.ic_experience_recommend,
                R.drawable.ic_party_pay_manager,
                R.drawable.ic_company_share,
                R.drawable.ic_company_recommend_read
    };
}
