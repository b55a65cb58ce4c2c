/*
 * Sends server requests built from packet objects as POSTs through HttpRunnable, checks the reply
 * where the packet type allows, and passes the raw reply bytes to the caller's RespCallBack.
 * commonRequest, commonRequestDB, fileRequest and queryListRequest start a new thread per call,
 * while commonRequestNew and commonRequestWithOutThread block the calling thread. Every network
 * failure reaches the caller as error(2), and when a callback is given, a POOR_NET message goes to
 * the handler, which shows a toast. The handler is built with no Looper, so it attaches to the
 * thread that creates this object, and that thread must have a Looper.
 */
package com.taltato.api.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.taltato.api.protocol.INetworkPacket;
import com.taltato.api.protocol.INetworkPacketNew;
import com.taltato.api.protocol.Query;
import com.taltato.api.view.dialog.CustomToast;

/**
 * 服务器通讯
 */
public class NetworkService {
    public static final String LOG_TAG = "NetworkService.class";
    /**
     * These are the message codes the handler switches on; POOR_NET is posted after a network
     * error.
     */
    private static final int NO_NET = 1;
    private static final int POOR_NET = 2;

    /**
     * msg.obj must carry the Context used for the toast, which sendMsg sets. The toast runs on the
     * handler's thread, not the request thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Context context = (Context) msg.obj;
            switch (msg.what) {
                case NO_NET: {
                    CustomToast.showToast(context, "正在维护中，请稍后进入！", 3000);
                    break;
                }
                case POOR_NET: {
                    CustomToast.showToast(context, "网络不给力，正在拼命加载！", 3000);
                    break;
                }

                default:
                    break;
            }
        };
    };

    /**
     * Both "success" and "failure" replies are forwarded unchanged, so the caller re-parses the
     * bytes to tell them apart. Any other result code, or an exception while parsing, is swallowed
     * and the caller gets no callback at all.
     */
    public void commonRequest(final Context context, final INetworkPacket networkPacket,
                              final RespCallBack respCallBack) {
        // Only the URL from the packet is sent; the POST has no body.
        final String postRequest = networkPacket.getRequestUrl();
        Log.e(LOG_TAG, "fileRequest: " + postRequest);
        Runnable runnable = new HttpRunnable(false, postRequest,
                new RespCallBack() {

                    @Override
                    public void receiveData(byte[] responseObj) {
                        try {
                            INetworkPacket retObject = new INetworkPacket(responseObj);
                            if (retObject.getResultCode().equals("failure")) {
                                Log.e(LOG_TAG, "request: " + postRequest + " ,failure!");
                                if (respCallBack != null) {
                                    respCallBack.receiveData(responseObj);
                                }
                            } else if (retObject.getResultCode().equals("success")) {
                                Log.i(LOG_TAG, "request: " + postRequest + " ,success!");
                                if (respCallBack != null) {
                                    respCallBack.receiveData(responseObj);
                                }
                            }
                        } catch (Exception e) {
                        }
                    }

                    // The code from HttpRunnable (a status, -1 or -2) is replaced by 2; without a
                    // callback, no toast is shown either.
                    @Override
                    public void error(int erroNo) {
                        if (respCallBack != null) {
                            respCallBack.error(2);
                            sendMsg(POOR_NET, context);
                        }
                    }
                });
        // The call returns at once, and the callbacks run on the new thread, so they must not
        // touch views directly.
        Thread thread = new Thread(runnable);
        thread.start();
    }
    
    /**
     * Same flow as commonRequest, but it matches the INetworkPacketNew codes "SUCCESS" and
     * "FAILE". It runs on the caller's thread, which blocks until the reply or error callback has
     * finished.
     */
    public void commonRequestNew(final Context context, final INetworkPacketNew networkPacket,
            final RespCallBack respCallBack) {
    	final String postRequest = networkPacket.getRequestUrl();
    	Log.e(LOG_TAG, "fileRequest: " + postRequest);
    	Runnable runnable = new HttpRunnable(false, postRequest,
    			new RespCallBack() {
    		
    		@Override
    		public void receiveData(byte[] responseObj) {
    			try {
    				INetworkPacketNew retObject = new INetworkPacketNew(responseObj);
    				// Matching is exact and case-sensitive, so a lowercase "success" reply is
    				// dropped.
    				if (retObject.getSuccessCode().equals("SUCCESS")) {
    					Log.i(LOG_TAG, "request: " + postRequest + " ,success!");
    					if (respCallBack != null) {
    						respCallBack.receiveData(responseObj);
    					}
    				} else if (retObject.getSuccessCode().equals("FAILE")) {
    					Log.e(LOG_TAG, "request: " + postRequest + " ,failure!");
    					if (respCallBack != null) {
    						respCallBack.receiveData(responseObj);
    					}
    				}
    			} catch (Exception e) {
    			}
    		}
    		
    		@Override
    		public void error(int erroNo) {
    			if (respCallBack != null) {
    				respCallBack.error(2);
    				sendMsg(POOR_NET, context);
    			}
    		}
    	});
    	// no thread
    	runnable.run();
    }

    /**
     * Unlike commonRequest, only "success" reaches the caller; a "failure" reply is just logged
     * and the callback is never called.
     */
    public void commonRequestWithOutThread(final Context context, final INetworkPacket networkPacket,
                                           final RespCallBack respCallBack) {
        final String postRequest = networkPacket.getRequestUrl();
        Runnable runnable = new HttpRunnable(false, postRequest,
                new RespCallBack() {

                    @Override
                    public void receiveData(byte[] responseObj) {
                        try {
                            INetworkPacket retObject = new INetworkPacket(responseObj);
                            if (retObject.getResultCode().equals("failure")) {
                                Log.e(LOG_TAG, "request: " + postRequest + " ,failure!");
                            } else if (retObject.getResultCode().equals("success")) {
                                Log.i(LOG_TAG, "request: " + postRequest + " ,success!");
                                if (respCallBack != null) {
                                    respCallBack.receiveData(responseObj);
                                }
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void error(int erroNo) {
                        if (respCallBack != null) {
                            respCallBack.error(2);
                            sendMsg(POOR_NET, context);
                        }
                    }
                });
        // no thread
        runnable.run();
    }

    /**
     * No result code is checked, so any 200 body is handed over as received. respCallBack is used
     * without a null check on success, so it must not be null.
     */
    public void commonRequestDB(final Context context, final INetworkPacket networkPacket,
                               final RespCallBack respCallBack) {
        String postRequest = networkPacket.getRequestUrl();
        Log.i(LOG_TAG, "fileRequest: " + postRequest);
        Runnable runnable = new HttpRunnable(false, postRequest,
                new RespCallBack() {

                    @Override
                    public void receiveData(byte[] responseObj) {
                        respCallBack.receiveData(responseObj);
                    }

                    @Override
                    public void error(int erroNo) {
                        if (respCallBack != null) {
                            respCallBack.error(2);
                            sendMsg(POOR_NET, context);
                        }
                    }
                });
        Thread thread = new Thread(runnable);
        thread.start();
    }


    /**
     * Behaves like commonRequestDB; the only shown difference is the log level of the URL line.
     */
    public void fileRequest(final Context context, final INetworkPacket networkPacket,
                               final RespCallBack respCallBack) {
        String postRequest = networkPacket.getRequestUrl();
        Log.e(LOG_TAG, "fileRequest: " + postRequest);
        Runnable runnable = new HttpRunnable(false, postRequest,
                new RespCallBack() {

                    @Override
                    public void receiveData(byte[] responseObj) {
                        respCallBack.receiveData(responseObj);
                    }

                    @Override
                    public void error(int erroNo) {
                        if (respCallBack != null) {
                            respCallBack.error(2);
                            sendMsg(POOR_NET, context);
                        }
                    }
                });
        Thread thread = new Thread(runnable);
        thread.start();
    }

    /**
     * Forwards a reply only when its totalCount is 0 or more and its result code is either absent
     * or "success". For example, a null code with totalCount 0 is forwarded as an empty result. A
     * "failure" code or a negative count is only logged, and no callback follows.
     */
    public void queryListRequest(final Context context, final Query queryPacket,
                                 final RespCallBack respCallBack) {
        final String queryPacketRequest = queryPacket.getRequestUrl();
        Runnable runnable = new HttpRunnable(false, queryPacketRequest,
                new RespCallBack() {

                    @Override
                    public void receiveData(byte[] responseObj) {
                        Query retObject = new Query(responseObj);
                        // The null check comes first because calling equals on a null result code
                        // would throw.
                        if (retObject.getResultCode()==null) {
                            if (retObject.getTotalCount() >= 0) {
                                Log.e(LOG_TAG, "request: " + queryPacketRequest + " totalCount="
                                        + retObject.getTotalCount());
                                respCallBack.receiveData(responseObj);
                            } else {
                                Log.e(LOG_TAG, "aa->queryListRequest:  totalCount:" + retObject.getTotalCount());
                            }
                        }else {
                            // Result codes other than "failure" and "success" fall through both
                            // branches with no log and no callback.
                            if (retObject.getResultCode().equals("failure")) {
                                Log.e(LOG_TAG, "failure-->queryListRequest: " + queryPacketRequest + " failure!!!!!!!!!!!!!!!!!!!!!");
                            } else if (retObject.getResultCode().equals("success")) {
                                if (retObject.getTotalCount() >= 0) {
                                    Log.e(LOG_TAG, "success-->queryListRequest: " + queryPacketRequest + " totalCount="
                                            + retObject.getTotalCount());
                                    respCallBack.receiveData(responseObj);
                                } else {
                                    Log.e(LOG_TAG, "queryListRequest:  totalCount:" + retObject.getTotalCount());
                                }
                            }
                        }


                    }

                    @Override
                    public void error(int erroNo) {
                        if (respCallBack != null) {
                            respCallBack.error(2);
                            sendMsg(POOR_NET, context);
                        }
                    }
                });

        Thread thread = new Thread(runnable);
        thread.start();
    }

    /**
     * Can be called from any thread: the message is queued and handled on the handler's thread,
     * with flag in what and the Context in obj.
     */
    public void sendMsg(int flag, Context context) {
        Message msg = new Message();
        msg.what = flag;
        msg.obj = context;
        handler.sendMessage(msg);
    }
}
