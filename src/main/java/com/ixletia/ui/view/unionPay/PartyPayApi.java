/*
 * Wraps the server calls for payment records and orders, each as an abstract class that a caller
 * subclasses to receive the result through one callback. Each request method first cancels an
 * unfinished earlier call held in its own cancelable field. It then builds an anonymous
 * UrlDeclaredStringEntity that holds the call's values as fields and passes it to Network with a
 * JSON listener. The listener treats code 0 as success, fills an empty server message with a local
 * success or failure string, and parses "result" with the shared Gson where data is needed.
 * Network errors map to one of three local messages before the callback runs.
 */
package com.ixletia.ui.view.unionPay;

import android.text.TextUtils;
import android.util.Log;

import com.ixletia.R;
import com.ixletia.base.network.Network;
import com.ixletia.base.network.NetworkListener;
import com.ixletia.base.network.RestfulUrlPlaceHolder;
import com.ixletia.base.network.VolleyManager;
import com.ixletia.base.network.error.NetworkError;
import com.ixletia.base.network.error.NetworkServerError;
import com.ixletia.base.network.error.NetworkTimeoutError;
import com.ixletia.remote.UrlDeclaredStringEntity;
import com.ixletia.ui.view.unionPay.bean.PartyData;
import com.ixletia.ui.view.unionPay.bean.PartyOrder;
import com.ixletia.ui.view.unionPay.bean.PartyPay;
import com.ixletia.ui.view.unionPay.bean.PayAmount;

import org.json.JSONObject;

import utils.CommonUtil;

public interface PartyPayApi {

    /**
     * Classes nested in an interface are implicitly public and static, so callers subclass them
     * without any outer instance. This one requests one page of payment records and passes the
     * parsed PartyData, or null with a message, to onRecordsResult. The caller's requestType is
     * passed along unchanged, so one subclass can tell several kinds of query apart.
     */
    abstract class PayRecordsRequest {
        protected final String tag = "http_party_member_pay_info";
        /**
         * Holds the last started call so that the next queryRecords can cancel it.
         */
        protected Network.Cancelable cancelable;
        protected abstract void onRecordsResult(PartyData partyData, String msg, int requestType);

        public void queryRecords(int position, int range, String company, String group,
                                 int type, String user, final int requestType, String start, String end) {
            // Stops an unfinished earlier call made through this object before starting the new
            // one.
            if (cancelable != null && !cancelable.isCanceled()) {
                cancelable.cancel();
            }
            UrlDeclaredStringEntity entity;
            // If either date is given, the entity carries the date range and no user id. Only when
            // both dates are empty does it carry userId instead. E.g. a non-empty start with an
            // empty end still takes this branch, with an empty endTime.
            if (!(TextUtils.isEmpty(start) && TextUtils.isEmpty(end))) {
                entity = new UrlDeclaredStringEntity() {
                    // Numbers become strings by concatenation; e.g. position 2 and range 20 give
                    // page "2" and limit "20", and type becomes payStatus the same way.
                    String page = position + "";
                    String limit = range + "";
                    String startTime = start;
                    String endTime = end;
                    String companyId = company;
                    String groupId = group;
                    String payStatus = type + "";

                    @Override
                    public String host() {
                        // Both variants return the same host key and method, so they differ only
                        // in their fields.
                        return "get_pay_records_for_app_url";
                    }

                    @Override
                    protected int method() {
                        return HttpMethod.GET;
                    }
                };
            } else {
                entity = new UrlDeclaredStringEntity() {
                    String page = position + "";
                    String limit = range + "";
                    String companyId = company;
                    String groupId = group;
                    String payStatus =type + "";
                    String userId = user;

                    @Override
                    public String host() {
                        return "get_pay_records_for_app_url";
                    }

                    @Override
                    protected int method() {
                        return HttpMethod.GET;
                    }
                };
            }
                cancelable = Network.getInstance().connect(entity, new NetworkListener.JsonListener() {
                    @Override
                    public void onSuccess(JSONObject resp) {
                        Log.i("111111suc",resp.toString());
                        String msg = resp.optString("message");
                        // A missing code defaults to -1, so a reply without one counts as a
                        // failure.
                        if (resp.optInt("code", -1) == 0) {
                            if (TextUtils.isEmpty(msg)) {
                                msg = CommonUtil.getAppString(R.string.main_net_success);
                            }
                            // The "result" member is read as a string and parsed into PartyData by
                            // the shared Gson instance.
                            PartyData partyData = VolleyManager.sGson.fromJson(resp.optString("result"), PartyData.class);
                            onRecordsResult(partyData, msg, requestType);
                        } else {
                            if (TextUtils.isEmpty(msg)) {
                                msg = CommonUtil.getAppString(R.string.main_net_fail);
                            }
                            // On a failure code the callback still runs, with null data and the
                            // server's or the local failure message.
                            onRecordsResult(null, msg, requestType);
                        }
                    }

                    @Override
                    public void onError(NetworkError error) {
                        Log.i("111111fail",error.toString());
                        if (error != null) {
                            // Server errors and timeouts get their own messages, and every other
                            // NetworkError type gets the connection-error message.
                            if (error instanceof NetworkServerError) {
                                onRecordsResult(null, CommonUtil.getAppString(R.string.main_net_server_err), requestType);
                            } else if (error instanceof NetworkTimeoutError) {
                                onRecordsResult(null, CommonUtil.getAppString(R.string.main_net_timeout), requestType);
                            } else {
                                onRecordsResult(null, CommonUtil.getAppString(R.string.main_net_connect_err), requestType);
                            }
                        }
                    }
                });
        }
    }

    /**
     * Deletes one record by its id and, on success, hands the same PartyPay back to
     * onDeleteResult, so the caller can remove that exact object from its list. Failures pass null
     * instead.
     */
    abstract class DeletePayRequest {
        protected final String tag = "http_delete_pay_record_info";
        protected Network.Cancelable cancelable;
        protected abstract void onDeleteResult(boolean isSuccess, PartyPay partyPay, String msg);

        public void delete(PartyPay partyPay, String auditName) {
            if (cancelable != null && !cancelable.isCanceled()) {
                cancelable.cancel();
            }
            // The cancel above runs before this check, so an empty id still stops a pending
            // delete, then returns without any callback.
            if (TextUtils.isEmpty(partyPay.getId())) {
                return;
            }
            UrlDeclaredStringEntity entity;
            entity = new UrlDeclaredStringEntity() {
                @RestfulUrlPlaceHolder
                String payrecordId = partyPay.getId();
                // Sent alongside the id with the DELETE call; only the id field is annotated with
                // RestfulUrlPlaceHolder.
                String auditUserName = auditName;

                @Override
                public String host() {
                    return "delete_pay_record_url";
                }

                @Override
                protected int method() {
                    return HttpMethod.DELETE;
                }
            };
            cancelable = Network.getInstance().connect(entity, new NetworkListener.JsonListener() {
                @Override
                public void onSuccess(JSONObject resp) {
                    Log.i("111111sucdel",resp.toString());
                    String msg = resp.optString("message");
                    if(resp.optInt("code",-1) == 0){
                        if (TextUtils.isEmpty(msg)) {
                            msg = CommonUtil.getAppString(R.string.main_net_success);
                        }
                        // Success returns the caller's own partyPay; nothing is parsed from the
                        // reply beyond code and message.
                        onDeleteResult(true,partyPay,msg);
                    }else {
                        if (TextUtils.isEmpty(msg)) {
                            msg = CommonUtil.getAppString(R.string.main_net_fail);
                        }
                        onDeleteResult(false,null,msg);
                    }
                }

                @Override
                public void onError(NetworkError error) {
                    Log.i("111111errordel",error.toString());
                    if(error != null){
                        if (error instanceof NetworkServerError) {
                            onDeleteResult(false, null, CommonUtil.getAppString(R.string.main_net_server_err));
                        } else if (error instanceof NetworkTimeoutError) {
                            onDeleteResult(false, null, CommonUtil.getAppString(R.string.main_net_timeout));
                        } else {
                            onDeleteResult(false, null, CommonUtil.getAppString(R.string.main_net_connect_err));
                        }
                    }
                }
            });
        }
    }

    /**
     * Fetches the total paid amount for a group, company and period, passing the parsed PayAmount,
     * or null with a message, to onTotalAmountResult. No argument is checked here, so the call is
     * made even when ids or dates are empty.
     */
    abstract class TotalAmountRequest{
        protected final String tag = "http_all_pay_amount_info";
        protected Network.Cancelable cancelable;
        protected abstract void onTotalAmountResult(PayAmount payAmount, String msg);

        public void requestTotalAmount(String group, String company, String start, String end) {
            if (cancelable != null && !cancelable.isCanceled()) {
                cancelable.cancel();
            }
            UrlDeclaredStringEntity entity;
            entity = new UrlDeclaredStringEntity() {
                String groupId = group;
                String companyId = company;
                String startTime = start;
                String endTime = end;

                @Override
                public String host() {
                    return "get_total_pay_amount_url";
                }

                @Override
                protected int method() {
                    return HttpMethod.GET;
                }
            };
            cancelable = Network.getInstance().connect(entity, new NetworkListener.JsonListener() {
                @Override
                public void onSuccess(JSONObject resp) {
                    Log.i("111111sucquc",resp.toString());
                    String msg = resp.optString("message");
                    if(resp.optInt("code",-1) == 0){
                        if (TextUtils.isEmpty(msg)) {
                            msg = CommonUtil.getAppString(R.string.main_net_success);
                        }
                        // The "result" member is parsed into PayAmount with the same shared Gson
                        // used for the records list.
                        PayAmount amount = VolleyManager.sGson.fromJson(resp.optString("result"),PayAmount.class);
                        onTotalAmountResult(amount,msg);
                    }else {
                        if (TextUtils.isEmpty(msg)) {
                            msg = CommonUtil.getAppString(R.string.main_net_fail);
                        }
                        onTotalAmountResult(null,msg);
                    }
                }

                @Override
                public void onError(NetworkError error) {
                    Log.i("111111errquc",error.toString());
                    if(error != null){
                        if (error instanceof NetworkServerError) {
                            onTotalAmountResult(null, CommonUtil.getAppString(R.string.main_net_server_err));
                        } else if (error instanceof NetworkTimeoutError) {
                            onTotalAmountResult(null, CommonUtil.getAppString(R.string.main_net_timeout));
                        } else {
                            onTotalAmountResult(null, CommonUtil.getAppString(R.string.main_net_connect_err));
                        }
                    }
                }
            });
        }
    }

    /**
     * Asks the server about the order for one record id and reports a single flag with a message.
     */
    abstract class OrderStatusRequest{
        protected final String tag = "http_order_status_info";
        protected Network.Cancelable cancelable;
        protected abstract void onStatusResult(boolean isPending, String msg);

        public void queryStatus(String id) {
            if (cancelable != null && !cancelable.isCanceled()) {
                cancelable.cancel();
            }
            // As in the other id-based requests, the earlier call is cancelled before this check,
            // and an empty id returns with no callback.
            if (TextUtils.isEmpty(id)) {
                return;
            }
            UrlDeclaredStringEntity entity;
            entity = new UrlDeclaredStringEntity() {
                @RestfulUrlPlaceHolder
                String payrecordId = id;

                @Override
                public String host() {
                    return "query_order_status_url";
                }

                @Override
                protected int method() {
                    return HttpMethod.POST;
                }
            };
            cancelable = Network.getInstance().connect(entity, new NetworkListener.JsonListener() {
                @Override
                public void onSuccess(JSONObject resp) {
                    Log.i("111111onsuccess", resp.toString());
                    String msg = resp.optString("message");
                    // A missing result reads as -1, so it can never satisfy the check below.
                    int result = resp.optInt("result", -1);
                    // True only when code is 0 and result equals 1. E.g. code 0 with result 0
                    // gives false with the server's message, or the local failure text if that is
                    // empty.
                    if (resp.optInt("code", -1) == 0 && result == 1) {
                        if (TextUtils.isEmpty(msg)) {
                            msg = CommonUtil.getAppString(R.string.main_net_success);
                        }
                        onStatusResult(true, msg);
                    } else {
                        if (TextUtils.isEmpty(msg)) {
                            msg = CommonUtil.getAppString(R.string.main_net_fail);
                        }
                        // This branch covers both a failure code and a successful reply whose
                        // result is not 1, so false alone does not tell these apart.
                        onStatusResult(false, msg);
                    }
                }

                @Override
                public void onError(NetworkError error) {
                    Log.i("111111ordererror", error.toString());
                    if (error != null) {
                        if (error instanceof NetworkServerError) {
                            onStatusResult(false, CommonUtil.getAppString(R.string.main_net_server_err));
                        } else if (error instanceof NetworkTimeoutError) {
                            onStatusResult(false, CommonUtil.getAppString(R.string.main_net_timeout));
                        } else {
                            onStatusResult(false, CommonUtil.getAppString(R.string.main_net_connect_err));
                        }
                    }
                }
            });
            }
    }

    /**
     * Creates an order for one record id and passes the parsed PartyOrder, or null with a message,
     * to onOrderCreated. The adapter hands one instance of this class to each
     * CreateOrderViewHolder it builds.
     */
    abstract class CreateOrderRequest {
        protected final String tag = "http_create_order_info";
        protected Network.Cancelable cancelable;
        protected abstract void onOrderCreated(PartyOrder order, String msg);

        public void createOrder(String id) {
            if (cancelable != null && !cancelable.isCanceled()) {
                cancelable.cancel();
            }
            if (TextUtils.isEmpty(id)) {
                return;
            }
            UrlDeclaredStringEntity entity;
            entity = new UrlDeclaredStringEntity() {
                @RestfulUrlPlaceHolder
                String payrecordId = id;

                @Override
                public String host() {
                    return "create_order_url";
                }

                @Override
                protected int method() {
                    return HttpMethod.POST;
                }
            };
            cancelable = Network.getInstance().connect(entity, new NetworkListener.JsonListener() {
                @Override
                public void onSuccess(JSONObject resp) {
                    Log.i("111111success", resp.toString());
                    String msg = resp.optString("message", "");
                    if (resp.optInt("code", -1) == 0) {
                        if (TextUtils.isEmpty(msg) || msg == null) {
                            msg = CommonUtil.getAppString(R.string.main_net_success);
                        }
                        // The order comes from the "result" member. A failure code skips parsing
                        // and passes null, as do all error paths.
                        PartyOrder order = VolleyManager.sGson.fromJson(resp.optString("result"), PartyOrder.class);
                        onOrderCreated(order, msg);
                    } else {
                        if (TextUtils.isEmpty(msg)) {
                            msg = CommonUtil.getAppString(R.string.main_net_fail);
                        }
                        onOrderCreated(null, msg);
                    }
                }

                @Override
                public void onError(NetworkError error) {
                    Log.i("111111error", error.toString());
                    if(error != null){
                        if (error instanceof NetworkServerError) {
                            onOrderCreated(null, CommonUtil.getAppString(R.string.main_net_server_err));
                        } else if (error instanceof NetworkTimeoutError) {
                            onOrderCreated(null, CommonUtil.getAppString(R.string.main_net_timeout));
                        } else {
                            onOrderCreated(null, CommonUtil.getAppString(R.string.main_net_connect_err));
                        }
                    }
                }
            });
            }
    }

    /**
     * Records a payment against one record id with a mode, an amount and the auditing user's name
     * and id, sent as PUT. It reports only success or failure, with a message.
     */
    abstract class RegisterPayRequest{
        protected final String tag = "http_register_pay_info";
        protected Network.Cancelable cancelable;
        protected abstract void onRegisterResult(boolean isSuccess, String msg);

        public void register(String id, int mode, double amount, String userName, String uid) {
            if (cancelable != null && !cancelable.isCanceled()) {
                cancelable.cancel();
            }
            // An empty id ends the call after the earlier request has already been cancelled, with
            // no callback.
            if (TextUtils.isEmpty(id)) {
                return;
            }
            UrlDeclaredStringEntity entity;
            entity = new UrlDeclaredStringEntity() {
                String payrecordId = id;
                // Mode 1 becomes "1". The double amount is turned into text by concatenation, so
                // 50 gives "50.0" and 12.5 gives "12.5".
                String payMode = mode+"";
                String apAmount = amount+ "";
                String auditUserName = userName ;
                String auditUserId = uid ;

                @Override
                public String host() {
                    return "pay_register_url";
                }

                @Override
                protected int method() {
                    return HttpMethod.PUT;
                }
            };
            cancelable = Network.getInstance().connect(entity, new NetworkListener.JsonListener() {
                @Override
                public void onSuccess(JSONObject resp) {
                    Log.i("11111111suc",resp.toString());
                    String msg = resp.optString("message");
                    // Only the code decides the outcome; nothing is read from "result" for this
                    // request.
                    if(resp.optInt("code",-1) == 0){
                        if (TextUtils.isEmpty(msg)) {
                            msg = CommonUtil.getAppString(R.string.main_net_success);
                        }
                        onRegisterResult(true,msg);
                    }else {
                        if (TextUtils.isEmpty(msg)) {
                            msg = CommonUtil.getAppString(R.string.main_net_fail);
                        }
                        onRegisterResult(false,msg);
                    }
                }

                @Override
                public void onError(NetworkError error) {
                    Log.i("11111111fail",error.toString());
                    if(error != null){
                        // Errors map to the same three local messages as every other request here,
                        // always with isSuccess false.
                        if (error instanceof NetworkServerError) {
                            onRegisterResult(false, CommonUtil.getAppString(R.string.main_net_server_err));
                        } else if (error instanceof NetworkTimeoutError) {
                            onRegisterResult(false, CommonUtil.getAppString(R.string.main_net_timeout));
                        } else {
                            onRegisterResult(false, CommonUtil.getAppString(R.string.main_net_connect_err));
                        }
                    }
                }
            });
            }
    }
}
