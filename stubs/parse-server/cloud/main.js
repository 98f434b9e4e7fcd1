// Cloud code of the app's backend (server.js): the _User save hook and the functions the app
// calls with ParseCloud.callFunction*: updateLocation, block, inviteChat, push;
// and the _User find hook that lets the app's name pattern run on PostgreSQL.

function requireUser(request) {
  if (!request.user) {
    throw new Parse.Error(Parse.Error.INVALID_SESSION_TOKEN, 'A logged-in user is needed');
  }
  return request.user;
}

// "Amsterdam, Netherlands" -> city "Amsterdam", country "Netherlands" (split on the last comma).
// A part that is gone is removed only when the stored user has it.
function setPlace(user, original, field) {
  if (!user.dirtyKeys().includes(field)) {
    return;
  }
  const text = (user.get(field) || '').trim();
  const comma = text.lastIndexOf(',');
  const parts = {
    city: (comma < 0 ? text : text.substring(0, comma)).trim(),
    country: comma < 0 ? '' : text.substring(comma + 1).trim(),
  };
  for (const part of Object.keys(parts)) {
    const key = `${field}_${part}`;
    if (parts[part]) {
      user.set(key, parts[part]);
    } else if (original && original.has(key)) {
      user.unset(key);
    }
  }
}

// The app's name search sends (?i:^.*P.*$), a group PostgreSQL's regex lacks: P (its \Q..\E
// literal, a contains-match) is matched case-insensitively instead.
Parse.Cloud.beforeFind(Parse.User, request => {
  const name = request.query._where.name;
  const match = name && typeof name.$regex === 'string' && /^\(\?i:\^\.\*(.*)\.\*\$\)$/s.exec(name.$regex);
  if (match) {
    request.query._where.name = { $regex: match[1], $options: 'i' };
  }
});

Parse.Cloud.beforeSave(Parse.User, request => {
  setPlace(request.object, request.original, 'hometown');
  setPlace(request.object, request.original, 'destination');
});

// {lat, lng}: stores the caller's location.
Parse.Cloud.define('updateLocation', async request => {
  const user = requireUser(request);
  const lat = Number(request.params.lat);
  const lng = Number(request.params.lng);
  user.set('location', new Parse.GeoPoint(lat, lng));
  await user.save(null, { useMasterKey: true });
  return `location updated to ${lat},${lng}`;
});

// {blockid}: the caller and the blocked user each get the other's objectId in "blocked".
Parse.Cloud.define('block', async request => {
  const user = requireUser(request);
  const blockid = request.params.blockid;
  const other = await new Parse.Query(Parse.User).get(blockid, { useMasterKey: true });
  user.addUnique('blocked', other.id);
  other.addUnique('blocked', user.id);
  await Parse.Object.saveAll([user, other], { useMasterKey: true });
  return `user ${other.id} blocked`;
});

// {invitees: [objectId], own_activity}: an Invite row and a Push row ("invite") per invitee.
Parse.Cloud.define('inviteChat', async request => {
  const user = requireUser(request);
  const invitees = request.params.invitees;
  const users = await new Parse.Query(Parse.User).containedIn('objectId', invitees).find({ useMasterKey: true });
  const date = new Date();
  const rows = [];
  for (const invited of users) {
    const invite = new Parse.Object('Invite');
    invite.set({
      created_user: user,
      invited_user: invited,
      own_activity: request.params.own_activity || '',
      type: 'chat',
      date,
      status: false,
      number_of_invites: users.length,
    });
    const push = new Parse.Object('Push');
    push.set({ user: invited, pushtype: 'invite', invite, read_status: false });
    rows.push(invite, push);
  }
  await Parse.Object.saveAll(rows, { useMasterKey: true });
  return `${users.length} invited`;
});

// {users: [_User objectId], alert, badge, sound}: a notification to those users' installations.
Parse.Cloud.define('push', async request => {
  requireUser(request);
  const users = request.params.users;
  const where = new Parse.Query(Parse.Installation)
    .containedIn('user', users.map(id => Parse.User.createWithoutData(id)));
  // parse-server only sends to installations with a deviceToken unless the query names that
  // column; the app's installations register none, so every installation is matched here.
  where.notEqualTo('deviceToken', '');
  const data = { alert: request.params.alert };
  if (request.params.badge !== undefined) {
    data.badge = request.params.badge;
  }
  if (request.params.sound !== undefined) {
    data.sound = request.params.sound;
  }
  await Parse.Push.send({ where, data }, { useMasterKey: true });
  return `push sent to ${users.length} users`;
});
