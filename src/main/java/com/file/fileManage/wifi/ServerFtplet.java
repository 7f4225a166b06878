/*
 * A single shared server controller. start builds and starts an Apache FtpServer unless one is
 * already running. stop shuts it down and drops it. The instance also acts as the server's ftplet,
 * so onUploadEnd runs after each upload. start, stop and getInstance are synchronized, so
 * concurrent calls cannot build two servers.
 */
package com.file.fileManage.wifi;

import android.os.Environment;

import com.file.fileManage.dao.TransferFileBean;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.Ftplet;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.litepal.LitePal;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * WIFI 导入: an FTP server on port 3332 that serves the storage root to an anonymous user allowed
 * to write. Each file uploaded to it is recorded as a "wifi" TransferFileBean.
 */
public class ServerFtplet extends DefaultFtplet {
    public static final int PORT = 3332;
    /**
     * Created lazily on the first getInstance.
     */
    private static ServerFtplet instance;
    /**
     * The running server. It is null before the first start, after stop, and after a failed start.
     */
    private FtpServer server;

    public static synchronized ServerFtplet getInstance() {
        if (instance == null) {
            instance = new ServerFtplet();
        }
        return instance;
    }

    /**
     * A stopped FtpServer can't be started again, so each start builds a new one.
     */
    public synchronized void start() {
        // A running server makes start a no-op. A stopped one falls through and is replaced.
        if (server != null && !server.isStopped()) {
            return;
        }
        try {
            FtpServerFactory serverFactory = new FtpServerFactory();
            ListenerFactory listenerFactory = new ListenerFactory();
            listenerFactory.setPort(PORT);
            serverFactory.addListener("default", listenerFactory.createListener());

            BaseUser user = new BaseUser();
            user.setName("anonymous");
            // The client's root is the external storage directory.
            user.setHomeDirectory(Environment.getExternalStorageDirectory().getAbsolutePath());
            List<Authority> authorities = new ArrayList<>();
            // WritePermission is what lets clients upload. The user is given no password.
            authorities.add(new WritePermission());
            user.setAuthorities(authorities);
            // The user manager is built without a properties file and holds just the user saved
            // here.
            UserManager userManager = new PropertiesUserManagerFactory().createUserManager();
            userManager.save(user);
            serverFactory.setUserManager(userManager);

            // The server clears this map when it stops, so it must be a mutable one.
            HashMap<String, Ftplet> ftplets = new HashMap<>();
            // Registers this object so the server calls its onUploadEnd.
            ftplets.put("record", this);
            serverFactory.setFtplets(ftplets);
            server = serverFactory.createServer();
            server.start();
        } catch (FtpException e) {
            e.printStackTrace();
            // Clearing the field lets the next start try again from scratch.
            server = null;
        }
    }

    public synchronized void stop() {
        if (server != null && !server.isStopped()) {
            server.stop();
        }
        // Cleared even if the server had already stopped, so start always builds a fresh one.
        server = null;
    }

    @Override
    public FtpletResult onUploadEnd(FtpSession session, FtpRequest request) throws FtpException, IOException {
        // Resolves the upload's FTP path argument to the file on the device through the session's
        // file system view.
        Object physical = session.getFileSystemView().getFile(request.getArgument()).getPhysicalFile();
        // Only regular files are recorded. Any other kind of physical object is skipped.
        if (physical instanceof File && ((File) physical).isFile()) {
            String path = ((File) physical).getAbsolutePath();
            // Adds a record only when no "wifi" record has this path, so uploading the same file
            // again does not add a second row.
            if (LitePal.where("type=? and filePath=?", "wifi", path).find(TransferFileBean.class).isEmpty()) {
                TransferFileBean bean = new TransferFileBean();
                bean.setFilePath(path);
                bean.setType("wifi");
                bean.save();
            }
        }
        // Leaves the FTP reply to the default ftplet behaviour.
        return super.onUploadEnd(session, request);
    }
}
