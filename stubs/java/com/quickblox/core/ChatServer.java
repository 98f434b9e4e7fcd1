// Replaces the QuickBlox chat backend: the chat server, kept in the app's process. It holds the
// accounts, dialogs, messages and uploaded files it was given and answers only from them.
package com.quickblox.core;

import com.quickblox.chat.model.QBDialog;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.content.model.QBFile;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.users.model.QBUser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ChatServer {

    /**
     * One message as the server keeps it; dateSent is in seconds.
     */
    public static class Message {
        /**
         * Unlike a QuickBlox chat message, this one holds no read or delivered user ids, and this
         * server never sets an unread count on any dialog.
         */
        public final String id;
        public final String dialogId;
        public final int senderId;
        public final String body;
        public final String attachUrl;
        public final long dateSent;

        Message(String id, String dialogId, int senderId, String body, String attachUrl, long dateSent) {
            this.id = id;
            this.dialogId = dialogId;
            this.senderId = senderId;
            this.body = body;
            this.attachUrl = attachUrl;
            this.dateSent = dateSent;
        }
    }

    /**
     * One page of an answer, with the number of all matching entries.
     */
    public static class Page<T> {
        public final ArrayList<T> items;
        public final int totalEntries;

        Page(ArrayList<T> items, int totalEntries) {
            this.items = items;
            this.totalEntries = totalEntries;
        }
    }

    private static final ChatServer INSTANCE = new ChatServer();

    /**
     * These maps live only in memory, so all accounts, dialogs, messages and id counters start
     * over when the process ends, whereas the QuickBlox backend keeps them across restarts and
     * devices.
     */
    private final Map<Integer, QBUser> users = new LinkedHashMap<Integer, QBUser>();
    private final Map<Integer, String> passwords = new LinkedHashMap<Integer, String>();
    private final Map<String, QBDialog> dialogs = new LinkedHashMap<String, QBDialog>();
    private final Map<String, List<Message>> messages = new LinkedHashMap<String, List<Message>>();
    private int lastUserId;
    private int lastFileId;
    private long lastMessageNumber;

    public static ChatServer getInstance() {
        return INSTANCE;
    }

    // ---- users

    public synchronized QBUser signUp(QBUser user) throws QBResponseException {
        if (isEmpty(user.getLogin())) {
            throw new QBResponseException("login can't be blank");
        }
        if (isEmpty(user.getPassword())) {
            throw new QBResponseException("password can't be blank");
        }
        if (findByLogin(user.getLogin()) != null) {
            throw new QBResponseException("login has already been taken");
        }
        QBUser stored = new QBUser(user.getLogin(), null);
        stored.setId(++lastUserId);
        stored.setFullName(user.getFullName());
        stored.setEmail(user.getEmail());
        users.put(stored.getId(), stored);
        passwords.put(stored.getId(), user.getPassword());
        return copy(stored);
    }

    public synchronized QBUser login(String login, String password) throws QBResponseException {
        QBUser stored = findByLogin(login);
        if (stored == null) {
            throw new QBResponseException("Unauthorized: no user with login " + login);
        }
        if (password == null || !password.equals(passwords.get(stored.getId()))) {
            throw new QBResponseException("Unauthorized: wrong password");
        }
        return copy(stored);
    }

    public synchronized QBUser getUserByLogin(String login) throws QBResponseException {
        QBUser stored = findByLogin(login);
        if (stored == null) {
            throw new QBResponseException("Entity you are looking for was not found.");
        }
        return copy(stored);
    }

    public synchronized Page<QBUser> getUsersByLogins(Collection<String> logins, int page, int perPage) {
        ArrayList<QBUser> found = new ArrayList<QBUser>();
        for (String login : new LinkedHashSet<String>(logins)) {
            QBUser stored = findByLogin(login);
            if (stored != null) {
                found.add(copy(stored));
            }
        }
        return page(found, page, perPage);
    }

    public synchronized Page<QBUser> getUsersByIds(Collection<Integer> ids, int page, int perPage) {
        ArrayList<QBUser> found = new ArrayList<QBUser>();
        for (Integer id : new LinkedHashSet<Integer>(ids)) {
            QBUser stored = users.get(id);
            if (stored != null) {
                found.add(copy(stored));
            }
        }
        return page(found, page, perPage);
    }

    // ---- dialogs

    /**
     * The user's dialogs, the one with the newest message first.
     */
    public synchronized ArrayList<QBDialog> getDialogs(int userId) {
        ArrayList<QBDialog> result = new ArrayList<QBDialog>();
        for (QBDialog dialog : dialogs.values()) {
            if (dialog.getOccupants().contains(userId)) {
                result.add(0, new QBDialog(dialog));
            }
        }
        Collections.sort(result, new Comparator<QBDialog>() {
            @Override
            public int compare(QBDialog first, QBDialog second) {
                long a = first.getLastMessageDateSent();
                long b = second.getLastMessageDateSent();
                return a < b ? 1 : (a > b ? -1 : 0);
            }
        });
        return result;
    }

    /**
     * The private dialog of the two users, made the first time and found again afterwards.
     */
    public synchronized QBDialog getOrCreatePrivateDialog(int userId, int opponentId) throws QBResponseException {
        requireUser(userId);
        requireUser(opponentId);
        if (userId == opponentId) {
            throw new QBResponseException("A private dialog needs another user");
        }
        for (QBDialog dialog : dialogs.values()) {
            if (dialog.getType() == QBDialogType.PRIVATE
                    && dialog.getOccupants().contains(userId)
                    && dialog.getOccupants().contains(opponentId)) {
                return new QBDialog(dialog);
            }
        }
        QBDialog dialog = newDialog(QBDialogType.PRIVATE, userId);
        dialog.getOccupants().add(userId);
        dialog.getOccupants().add(opponentId);
        return new QBDialog(dialog);
    }

    public synchronized QBDialog createGroupDialog(int ownerId, String name, Collection<Integer> occupantIds)
            throws QBResponseException {
        requireUser(ownerId);
        if (isEmpty(name)) {
            throw new QBResponseException("name can't be blank");
        }
        LinkedHashSet<Integer> occupants = new LinkedHashSet<Integer>();
        occupants.add(ownerId);
        for (Integer id : occupantIds) {
            requireUser(id);
            occupants.add(id);
        }
        QBDialog dialog = newDialog(QBDialogType.GROUP, ownerId);
        dialog.setName(name);
        // QuickBlox's room JIDs are on its own chat server's domain; this one is only a local
        // name, with no XMPP room behind it.
        dialog.setRoomJid(dialog.getDialogId() + "@muc.chat.local");
        dialog.getOccupants().addAll(occupants);
        return new QBDialog(dialog);
    }

    public synchronized QBDialog getDialog(int userId, String dialogId) throws QBResponseException {
        return new QBDialog(requireOccupant(userId, dialogId));
    }

    public synchronized QBDialog getDialogByRoomJid(int userId, String roomJid) throws QBResponseException {
        for (QBDialog dialog : dialogs.values()) {
            if (roomJid != null && roomJid.equals(dialog.getRoomJid())) {
                return new QBDialog(requireOccupant(userId, dialog.getDialogId()));
            }
        }
        throw new QBResponseException("No room " + roomJid);
    }

    /**
     * Sets the group's name and its photo URL, each only when it is not null; only its occupants
     * may.
     */
    public synchronized QBDialog updateGroupDialog(int userId, String dialogId, String name, String photo)
            throws QBResponseException {
        QBDialog dialog = requireOccupant(userId, dialogId);
        if (dialog.getType() != QBDialogType.GROUP) {
            throw new QBResponseException("Only a group dialog has a name and photo");
        }
        if (name != null) {
            if (name.trim().length() == 0) {
                throw new QBResponseException("name can't be blank");
            }
            dialog.setName(name);
        }
        if (photo != null) {
            dialog.setPhoto(photo);
        }
        return new QBDialog(dialog);
    }

    // ---- messages

    /**
     * Keeps the message in its dialog, whose last message and date it becomes.
     */
    public synchronized Message sendMessage(int senderId, String dialogId, String body, String attachUrl)
            throws QBResponseException {
        QBDialog dialog = requireOccupant(senderId, dialogId);
        // the server's own clock (java.time), not the device's, which a host such as Robolectric may hold back
        long now = java.time.Instant.now().getEpochSecond();
        Message message = new Message(String.format("%024x", ++lastMessageNumber), dialogId, senderId,
                body, attachUrl, now);
        // The message is only stored: QuickBlox also delivers it over XMPP to the other occupants
        // as it arrives, but here they see it only when they call getMessages.
        messages.get(dialogId).add(message);
        dialog.setLastMessage(body);
        dialog.setLastMessageDateSent(now);
        return message;
    }

    /**
     * The dialog's messages, oldest first.
     */
    public synchronized ArrayList<Message> getMessages(int userId, String dialogId) throws QBResponseException {
        requireOccupant(userId, dialogId);
        return new ArrayList<Message>(messages.get(dialogId));
    }

    // ---- files

    /**
     * Keeps a copy of the file in storeDir; its public URL is the copy's file:// URL.
     */
    public synchronized QBFile uploadFile(File source, File storeDir) throws QBResponseException {
        if (source == null || !source.isFile()) {
            throw new QBResponseException("No file to upload: " + source);
        }
        String uid = UUID.randomUUID().toString().replace("-", "");
        File copy = new File(storeDir, uid + "_" + source.getName());
        try {
            storeDir.mkdirs();
            copyFile(source, copy);
        } catch (IOException e) {
            throw new QBResponseException("Upload failed: " + e.getMessage());
        }
        QBFile file = new QBFile();
        file.setId(++lastFileId);
        file.setUid(uid);
        file.setName(source.getName());
        file.setSize(copy.length());
        // This URL opens only on this device, while a QuickBlox upload gets a web link to the
        // backend's content storage that any client can fetch.
        file.setPublicUrl("file://" + copy.getAbsolutePath());
        return file;
    }

    // ---- internals

    private QBDialog newDialog(QBDialogType type, int ownerId) {
        QBDialog dialog = new QBDialog();
        dialog.setDialogId(UUID.randomUUID().toString().replace("-", "").substring(0, 24));
        dialog.setType(type);
        dialog.setUserId(ownerId);
        dialogs.put(dialog.getDialogId(), dialog);
        messages.put(dialog.getDialogId(), new ArrayList<Message>());
        return dialog;
    }

    private QBDialog requireOccupant(int userId, String dialogId) throws QBResponseException {
        QBDialog dialog = dialogId == null ? null : dialogs.get(dialogId);
        if (dialog == null) {
            throw new QBResponseException("No dialog " + dialogId);
        }
        if (!dialog.getOccupants().contains(userId)) {
            throw new QBResponseException("User " + userId + " is not an occupant of dialog " + dialogId);
        }
        return dialog;
    }

    private void requireUser(Integer id) throws QBResponseException {
        if (id == null || !users.containsKey(id)) {
            throw new QBResponseException("No user with id " + id);
        }
    }

    private QBUser findByLogin(String login) {
        for (QBUser user : users.values()) {
            if (user.getLogin().equals(login)) {
                return user;
            }
        }
        return null;
    }

    private static QBUser copy(QBUser stored) {
        QBUser user = new QBUser(stored.getLogin(), null);
        user.setId(stored.getId());
        user.setFullName(stored.getFullName());
        user.setEmail(stored.getEmail());
        return user;
    }

    private static <T> Page<T> page(ArrayList<T> all, int page, int perPage) {
        int from = Math.max(0, (page - 1) * perPage);
        int to = Math.min(all.size(), from + perPage);
        ArrayList<T> items = from < to ? new ArrayList<T>(all.subList(from, to)) : new ArrayList<T>();
        return new Page<T>(items, all.size());
    }

    private static void copyFile(File source, File target) throws IOException {
        InputStream in = new FileInputStream(source);
        try {
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    private static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
