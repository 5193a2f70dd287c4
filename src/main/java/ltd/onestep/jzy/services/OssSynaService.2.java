package ltd.onestep.jzy.services;

import android.app.Service;
import android.text.TextUtils;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import ltd.onestep.jzy.base.Log;
import ltd.onestep.jzy.common.DataBroadcast;
import ltd.onestep.jzy.database.RecordDbManager;
import ltd.onestep.jzy.database.RecordFileManager;
import ltd.onestep.jzy.database.models.Classify;
import ltd.onestep.jzy.database.models.DbChangeInfo;
import ltd.onestep.jzy.database.models.DbFileinfo;
import ltd.onestep.jzy.database.models.DbPathinfo;
import ltd.onestep.jzy.database.models.Fileinfo;
import ltd.onestep.jzy.database.models.RootClassify;
import ltd.onestep.jzy.database.models.SubClassify;
import ltd.onestep.jzy.userprofile.UserState;

public class OssSynaService extends Service {

    private boolean stopSync = false;
    
    /**
     * Works through the queue of pending local changes one entry per uploadNext call. tryTime
     * counts attempts on the current head entry.
     */
    private class SynaThread extends Thread {
    	private AtomicBoolean isSyncing = new AtomicBoolean(false);
    	private int tryTime = 0; 
    	private Long lastDoing;
    	private List<DbChangeInfo> arrNeedChange;
    	
    	/**
    	 * Keeps the whole url when it contains "DefaultImg". Otherwise it returns the last path
    	 * segment, so "a/b/c.jpg" gives "c.jpg".
    	 */
    	private String getObjectFileName(String url) {
    		String fileName = url;
    		if (fileName.indexOf("DefaultImg") == -1) {
    			String filenames[] = fileName.split("/");
    			fileName = filenames[filenames.length - 1];
    		}
    		return fileName;
    	}
    	
		/**
		 * 从下一个队列中上传文件
		 */
    	private void uploadNext(){
    		try{
	    		// Updated on every call, including early returns, so it records the last attempt
	    		// rather than the last success.
	    		lastDoing = System.currentTimeMillis();
	    		//	未登陆终止本次循环
	    		if (!isLogin()) {
	    			// Setting the queue to null makes the next call reload pending changes from
	    			// the database instead of resuming a stale list.
	    			arrNeedChange = null;
	    			return;
	    		}
	    		
	    		//	不联网时也暂停循环
	    		if (!networkIsOK(false)) {
	    			arrNeedChange = null;
	    			return;
	    		}
	    		
	    		//	用户已经进行下一项操作，更加新的数据状态重新开始同步
	        	if (stopSync) {
	        		Log.w("ybyAndroid", "***********上传中断***********");
	        		stopSync = false;
	        		isSyncing.set(false);
	        	}
	        	
        		isMainThread("uploadNext");
	        	RecordFileManager fileDb = RecordFileManager.getInstance();
	
	    		Fileinfo currentFileInfo = null;
	    		// After three failed tries the head entry is abandoned. Its file is marked
	    		// FILE_OSS_STATE_ERROR and a file-changed broadcast is sent. An empty queue ends
	    		// the sync.
	    		if (tryTime >= 3) {
	    			//	起码是重试三次，还是没成功只好跳过吧
	    			Log.w("ybyAndroid", "***********同步文件失败3次***********" + arrNeedChange.size());
	    			tryTime = 0;
	    			if (arrNeedChange != null && arrNeedChange.size() > 0) {
	    				DbChangeInfo changeInfo = arrNeedChange.get(0);
	    				currentFileInfo = RecordFileManager.getInstance().findFile(changeInfo.getFileid());
	    		    	if (currentFileInfo != null && !TextUtils.isEmpty(currentFileInfo.getFileid())) {
	    		    		currentFileInfo.setOssstatus(Fileinfo.FILE_OSS_STATE_ERROR);
	    		    		DataBroadcast.SendBroadcast(OssSynaService.this, "ltd.onestep.jzy.ACTION_FILECHANGED", currentFileInfo.getFileid());
	    				}
	    				arrNeedChange.remove(0);
	    				
	    				if (arrNeedChange.size() == 0) {
	    					syncEnd();
	    					return;
	    				}
	    				// Recursion. The head entry was just dropped and tryTime reset to 0, so
	    				// the next entry gets three fresh attempts. A long run of failing entries
	    				// makes the stack deeper by one frame per skipped entry.
	    				uploadNext();
	    			}
	    			return;
	    		}
	    		
	    		// Only the head entry is handled per call. Each branch returns after dispatching
	    		// it, so this method never walks the queue itself.
	    		if (arrNeedChange != null && arrNeedChange.size() > 0) {
	    			DbChangeInfo changeInfo = arrNeedChange.get(0);
	    			// Dispatch relies on the numeric order of the DbChangeInfo status constants.
	    			// Each group (file, root, path, sub) must stay a contiguous range. Reordering
	    			// the constants sends entries to the wrong handlers.
	    			if (changeInfo.getStatus() >= DbChangeInfo.STATUS_SYNC && changeInfo.getStatus() <= DbChangeInfo.STATUS_DELETE) {
		    			//	找到了要上传的文件
		    			currentFileInfo = fileDb.findFile(changeInfo.getFileid());
		            	if (currentFileInfo == null || TextUtils.isEmpty(currentFileInfo.getFileid())) {
		            		//	没有找到
		            		DbFileinfo file = RecordDbManager.getInstance(OssSynaService.this).getFileinfoWithID(changeInfo.getFileid());
		            		// A file missing from both RecordFileManager and the database ends the
		            		// whole sync, not just this entry.
		            		if (file == null || TextUtils.isEmpty(file.getFileid())) {
		                		Log.e("ybyAndroid", "get file info error:" + changeInfo.getFileid());
		            			syncEnd();
								return;
		            		}
		            		currentFileInfo = new Fileinfo();
		            		String fileName = file.getFilename(), fileExt = ".mp3";
		            		// The test uses the first dot but the split uses the last one.
		            		// "memo.v2.m4a" gives name "memo.v2" and ext ".m4a". A name with no
		            		// dot, or only a leading dot, keeps the whole name and gets ".mp3".
		            		if (fileName.indexOf(".") > 0) {
			    				fileName = file.getFilename().substring(0, file.getFilename().lastIndexOf("."));
			    				fileExt = file.getFilename().substring(file.getFilename().lastIndexOf("."));
		            		}
							currentFileInfo.setFileid(file.getFileid());
							currentFileInfo.setFilename(fileName);
							currentFileInfo.setExt(fileExt);
							currentFileInfo.setCreatetime(file.getCreatetime());
							currentFileInfo.setOsssize(file.getFilesize());
							currentFileInfo.setStatus(file.getStatus());
			            	// Finds the SubClassify whose pathid matches the file's, then breaks
			            	// out of all three loops. If none matches, parent stays null.
			            	for (RootClassify classify : RecordFileManager.getInstance().getAllRootClassify()) {
			            		for (Classify cls : classify.getClassifies()) {
			            			for (SubClassify sub : cls.getSubClassifies()) {
			            				if (sub.getPathid().equals(file.getPathid())) {
											currentFileInfo.setParent(sub);
											break;
										}
			            			}
			            			if (currentFileInfo.getParent() != null)
			            				break;
			            		}
			            		if (currentFileInfo.getParent() != null)
									break;
		            		}
		            	}
	                	//	检查文件是不是已经在OSS服务器上
						if (currentFileInfo != null && !currentFileInfo.checkLimit()) {
							//	新上传的不限制
		                	if (getOSSFile(currentFileInfo) == null) {
								Log.w("ybyAndroid", "非会员不上传时长超过限制文件:" + currentFileInfo.getFileid());
								currentFileInfo.setOssstatus(Fileinfo.FILE_OSS_STATE_NEED_UPLOAD);
								//	将任务从队列中删除，看下一个
								currentUploadPass();
								return;
		                	} else {
								Log.i("ybyAndroid", "已上传的时长超过限制文件:" + currentFileInfo.getFileid());
                			}
						}
	                	// A file already in the removed state is skipped for every change except a
	                	// full delete.
	                	if (currentFileInfo.getStatus() == Fileinfo.FILE_STATE_REMOVE && changeInfo.getStatus() != DbChangeInfo.STATUS_DELETE) {
		                	//	被删除的文件不同步
	                		Log.w("ybyAndroid", "跳过一个已删除文件:" + currentFileInfo.getFileid());
	                		currentUploadDone();
	                		return;
						}
	                	
						if (changeInfo.getStatus() == DbChangeInfo.STATUS_NEW) {
							// 新文件直接上传
		                	if (getOSSFile(currentFileInfo) != null) {
		                		//	要上传的文件已经在OSS服务器上
		                		Log.i("ybyAndroid", "跳过一个已存在文件:" + currentFileInfo.getFileid());
		                		currentUploadDone();
		                		return;
		                	}
		                	Log.w("ybyAndroid", "uploadFilePark:" + currentFileInfo.getFileid());
		                	uploadFilePark(currentFileInfo, true);
						} else if (changeInfo.getStatus() == DbChangeInfo.STATUS_CHANGE_NAME) {
		                	//	文件名发生变化
		                	Log.w("ybyAndroid", "changeFileName:" + currentFileInfo.getFilename() + "(" + currentFileInfo.getFileid() + ")");
		                	changeFileName(currentFileInfo);
						} else if (changeInfo.getStatus() == DbChangeInfo.STATUS_CHANGE_PATH) {
							//	路径发生变化
		                	Log.w("ybyAndroid", "changeFilePath:" + currentFileInfo.getFilename() + "(" + currentFileInfo.getFileid() + ")");
		                	changeFilePath(currentFileInfo);
						} else if (changeInfo.getStatus() == DbChangeInfo.STATUS_RECYCLE) {
							//	被删除(放入回收站)
		                	Log.w("ybyAndroid", "removeFile:" + currentFileInfo.getFilename() + "(" + currentFileInfo.getFileid() + ")");
		                	removeFile(currentFileInfo);
						} else if (changeInfo.getStatus() == DbChangeInfo.STATUS_RESTORE) {
							//	被恢复(从回收站中恢复)
							Log.w("ybyAndroid", "restoreFile:" + currentFileInfo.getFilename() + "(" + currentFileInfo.getFileid() + ")");
		                	restoreFile(currentFileInfo);
						} else if (changeInfo.getStatus() == DbChangeInfo.STATUS_DELETE) {
							//	被删除(从数据库中彻底删除)
							Log.w("ybyAndroid", "deleteFile:" + currentFileInfo.getFilename() + "(" + currentFileInfo.getFileid() + ")");
		                	deleteFile(currentFileInfo);
						}
						return;
	    			} else if (changeInfo.getStatus() >= DbChangeInfo.STATUS_CREATE_ROOT && changeInfo.getStatus() <= DbChangeInfo.STATUS_DELETE_ROOT) {
	    				//	找到了需要同步数据的文件柜
	    				DbPathinfo pathinfo = null;
	    				// A root being created is looked up as TYPE_SUB, and every other root
	    				// change as TYPE_ROOT. createRootPath receives the change entry, not the
	    				// pathinfo.
	    				if (changeInfo.getStatus() == DbChangeInfo.STATUS_CREATE_ROOT)
		    				pathinfo = RecordDbManager.getInstance(OssSynaService.this).getPathinfoWithID(changeInfo.getFileid(), DbPathinfo.TYPE_SUB);
	    				else
		    				pathinfo = RecordDbManager.getInstance(OssSynaService.this).getPathinfoWithID(changeInfo.getFileid(), DbPathinfo.TYPE_ROOT);
	    				
	        			if (TextUtils.isEmpty(pathinfo.getPathid())) {
	                		//	该文件柜不存在不处理
	                		Log.i("ybyAndroid", "跳过一个不存在文件柜:" + changeInfo.getFileid());
	                		currentUploadDone();
	                		return;
	        			}
	        			
	        			if (changeInfo.getStatus() == DbChangeInfo.STATUS_DELETE_ROOT) {
		        			//	文件柜被删除
	                		Log.w("ybyAndroid", "deleteRootPath:" + pathinfo.getPathname() + "(" + pathinfo.getPathid() + ")");
		                	deleteRootPath(pathinfo);
	        			} else if (changeInfo.getStatus() == DbChangeInfo.STATUS_RENAME_ROOT) {
		        			//	文件柜名称修改
	                		Log.w("ybyAndroid", "renameRootPath:" + pathinfo.getPathname() + "(" + pathinfo.getPathid() + ")");
		                	renameRootPath(pathinfo);
	        			} else if (changeInfo.getStatus() == DbChangeInfo.STATUS_COVER_ROOT) {
	        				//	文件柜封面修改
	        				Log.w("ybyAndroid", "changeRootImage:" + pathinfo.getPathname() + "(" + pathinfo.getPathid() + ")");
	        				changeRootImage(pathinfo);
	        			} else if (changeInfo.getStatus() == DbChangeInfo.STATUS_CREATE_ROOT) {
	        				//	文件柜新建
	        				Log.w("ybyAndroid", "createRootPath:" + pathinfo.getPathname() + "(" + pathinfo.getPathid() + ")");
	        				createRootPath(changeInfo);
	        			}
	        			return;
	    			} else if (changeInfo.getStatus() >= DbChangeInfo.STATUS_CREATE_PATH && changeInfo.getStatus() <= DbChangeInfo.STATUS_DELETE_PATH) {
	        			//	找到了需要同步的文件栏
	    				DbPathinfo pathinfo = null;
	    				// Same rule for paths: creation is looked up as TYPE_SUB, other path
	    				// changes as TYPE_CLS.
	    				if (changeInfo.getStatus() == DbChangeInfo.STATUS_CREATE_PATH)
	    					pathinfo = RecordDbManager.getInstance(OssSynaService.this).getPathinfoWithID(changeInfo.getFileid(), DbPathinfo.TYPE_SUB);
	    				else
	    					pathinfo = RecordDbManager.getInstance(OssSynaService.this).getPathinfoWithID(changeInfo.getFileid(), DbPathinfo.TYPE_CLS);
	    				
	        			if (TextUtils.isEmpty(pathinfo.getPathid())) {
	                		//	该文件栏不存在不处理
	                		Log.i("ybyAndroid", "跳过一个不存在文件栏:" + changeInfo.getFileid());
	                		currentUploadDone();
	                		return;
	        			}

	    				if (changeInfo.getStatus() == DbChangeInfo.STATUS_DELETE_PATH) {
		        			//	文件栏被删除
	                		Log.w("ybyAndroid", "deletePath:" + pathinfo.getPathname() + "(" + pathinfo.getPathid() + ")");
		                	deletePath(pathinfo);
	        			} else if (changeInfo.getStatus() == DbChangeInfo.STATUS_COVER_PATH) {
	        				//	文件栏封面修改
	        				Log.w("ybyAndroid", "changeCoverPath:" + pathinfo.getPathname() + "(" + pathinfo.getPathid() + ")");
	        				changeCoverPath(pathinfo);
	        			} else if (changeInfo.getStatus() == DbChangeInfo.STATUS_CREATE_PATH) {
	        				//	文件栏新建
	                		Log.w("ybyAndroid", "createPath:" + pathinfo.getPathname() + "(" + pathinfo.getPathid() + ")");
	                		createPath(pathinfo);
	        			} else if (changeInfo.getStatus() == DbChangeInfo.STATUS_RENAME_PATH) {
		        			//	文件栏名称修改
	                		Log.w("ybyAndroid", "renamePath:" + pathinfo.getPathname() + "(" + pathinfo.getPathid() + ")");
		                	renamePath(pathinfo);
	        			}
	        			return;
	    			} else if (changeInfo.getStatus() >= DbChangeInfo.STATUS_CREATE_SUB && changeInfo.getStatus() <= DbChangeInfo.STATUS_DELETE_SUB) {
                        //	找到了一个文件夹
	    				DbPathinfo pathinfo = RecordDbManager.getInstance(OssSynaService.this).getPathinfoWithID(changeInfo.getFileid(), DbPathinfo.TYPE_SUB);
	    				
	    				if (changeInfo.getStatus() == DbChangeInfo.STATUS_DELETE_SUB) {
		        			//	文件夹被删除
	                		Log.w("ybyAndroid", "deleteSubPath:" + pathinfo.getPathname() + "(" + pathinfo.getPathid() + ")");
		                	deleteSubPath(pathinfo);
	        			} else if (changeInfo.getStatus() == DbChangeInfo.STATUS_RENAME_SUB) {
		        			//	文件夹名称修改
	                		Log.w("ybyAndroid", "renameSubPath:" + pathinfo.getPathname() + "(" + pathinfo.getPathid() + ")");
		                	renameSubPath(pathinfo);
	        			} else if (changeInfo.getStatus() == DbChangeInfo.STATUS_CREATE_SUB) {
	        				//	文件夹新建
	        				Log.w("ybyAndroid", "createSubPath:" + pathinfo.getPathname() + "(" + pathinfo.getPathid() + ")");
	        				createSubPath(pathinfo);
	        			}
	        			return;
	    			} else if (changeInfo.getStatus() == DbChangeInfo.STATUS_COVER_FILE) {
        				Log.w("ybyAndroid", "changeFileImage:" + changeInfo.getFileid());
        				Fileinfo file = fileDb.findFile(changeInfo.getFileid());
						// A cover change for an over-limit file is skipped unless the file is
						// already on OSS. If the file isn't found, the cover update still goes
						// ahead.
						if (file != null && !file.checkLimit()) {
							//	新上传的不限制
		                	if (getOSSFile(file) == null) {
								Log.w("ybyAndroid", "非会员不上传时长超过限制文件的封面:" + file.getFileid());
								//	将任务从队列中删除，看下一个
								currentUploadPass();
								return;
		                	}
						}
        				//	文件封面
        				changeFileImage(changeInfo);
                    } else {
        				//	其余变更为头像修改
        				changeHeadImage();
        			}
	    			return;
	    		}

				// Only changes belonging to the logged-in account are fetched.
				String accountId = UserState.getInstance(OssSynaService.this).getLoginData().getLoginData().getAcctID();
				//	查找当前登录用户的所有需要同步的文件
	        	List<DbChangeInfo> changeInfos = RecordDbManager.getInstance(OssSynaService.this).getChangeFiles(accountId);
	
	        	if (changeInfos != null && changeInfos.size() > 0) {
					boolean bHaveUpload = false;
		    		for (DbChangeInfo fileChange : changeInfos) {
		    			currentFileInfo = RecordFileManager.getInstance().findFile(fileChange.getFileid());
	                	if (currentFileInfo != null && !TextUtils.isEmpty(currentFileInfo.getFileid())) {
							if (currentFileInfo.checkLimit() || getOSSFile(currentFileInfo) != null) {
								bHaveUpload = true;
							}
	                	} else {
							Log.i("ybyAndroid", "要跳过一个找不到的文件");
                		}
		    		}
		        	//	如果文件的大小超过限制并且从来没有上传过，取消同步
		    		if (bHaveUpload) {
		    			// arrNeedChange is adopted only if at least one entry is within the limit
		    			// or already on OSS. Entries whose file can't be found never count toward
		    			// this.
		    			arrNeedChange = changeInfos;
		        		uploadNext();
		        		return;
		    		} else {
						Log.i("ybyAndroid", "共有" + changeInfos.size() + "个大文件跳过的上传");
						//	获取账号文件列表
						getAccountFiles(true);
						return;
					}
	        	} else {
					Log.i("ybyAndroid", "**********上传完成了**********");
					//	获取账号文件列表
					getAccountFiles(true);
				}
    		} catch (Exception e) {
        		Log.e("ybyAndroid", "uploadNext Sync Error:", e);
        		syncEnd();
    		}
		}
    }
}
