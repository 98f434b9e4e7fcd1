// The app's backend for local runs and tests: a Parse Server at http://127.0.0.1:1337/parse
// (PostgreSQL/PostGIS on 127.0.0.1:5433, cloud code in cloud/main.js, files under data/files),
// a mail stand-in and a push stand-in that record what they would send as JSON lines, and a
// place-search stand-in for the Nominatim API at /nominatim/search.
const fs = require('fs');
const path = require('path');

const HOST = '127.0.0.1';
const PORT = 1337;
const DATA_DIR = path.join(__dirname, 'data');
const MAIL_LOG = process.env.PARSE_MAIL_LOG || path.join(DATA_DIR, 'mails.jsonl');
const PUSH_LOG = process.env.PARSE_PUSH_LOG || path.join(DATA_DIR, 'pushes.jsonl');
const DATABASE_URI = 'postgres://postgres@127.0.0.1:5433/elseapp';

fs.mkdirSync(DATA_DIR, { recursive: true });
// parse-server sets up its log files when it is loaded; the files adapter keeps its files
// under "<working folder>/files".
process.env.PARSE_SERVER_LOGS_FOLDER = path.join(DATA_DIR, 'logs');
process.chdir(DATA_DIR);
const express = require('express');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');

function appendLine(file, record) {
  fs.appendFileSync(file, JSON.stringify(Object.assign({ time: new Date().toISOString() }, record)) + '\n');
}

// Mail stand-in: parse-server composes the password-reset (and verification) mails itself and
// hands them to sendMail({to, subject, text}); each one becomes a line in the mail log.
const emailAdapter = {
  sendMail(mail) {
    appendLine(MAIL_LOG, { to: mail.to, subject: mail.subject, text: mail.text });
    return Promise.resolve();
  },
};

// Push stand-in: the push worker hands over the body and the matching _Installation rows;
// each notification becomes a line in the push log, one result per installation.
const pushAdapter = {
  getValidPushTypes() {
    return ['android', 'ios'];
  },
  send(body, installations) {
    const data = body.data || {};
    appendLine(PUSH_LOG, {
      alert: data.alert,
      data,
      installations: installations.map(i => i.objectId),
      users: installations.map(i => (i.user ? i.user.objectId : null)),
    });
    return Promise.resolve(installations.map(i => ({
      device: { deviceType: i.deviceType || 'android', deviceToken: i.deviceToken },
      transmitted: true,
    })));
  },
};

// Place search in the form of Nominatim's /search answer, from the gazetteer: a place matches
// when every comma-separated part of the query occurs in its city name or its country.
const places = JSON.parse(fs.readFileSync(path.join(__dirname, 'gazetteer.json'), 'utf8')).places;

function searchPlaces(q, limit) {
  const parts = String(q || '').toLowerCase().split(',').map(s => s.trim()).filter(s => s);
  if (parts.length === 0) {
    return [];
  }
  return places
    .filter(p => parts.every(part => p.city.toLowerCase().includes(part) || p.country.toLowerCase().includes(part)))
    .slice(0, limit)
    .map(p => ({
      lat: String(p.lat),
      lon: String(p.lon),
      display_name: `${p.city}, ${p.state}, ${p.country}`,
      address: { city: p.city, state: p.state, country: p.country, country_code: p.country_code },
    }));
}

async function main() {
  const api = new ParseServer({
    appId: 'elseapp',
    clientKey: 'elseapp-client-key',
    masterKey: 'elseapp-master-key',
    serverURL: `http://${HOST}:${PORT}/parse`,
    publicServerURL: `http://${HOST}:${PORT}/parse`,
    appName: 'Else',
    databaseURI: DATABASE_URI,
    cloud: path.join(__dirname, 'cloud', 'main.js'),
    filesAdapter: new FSFilesAdapter(),
    fileUpload: {
      enableForPublic: true,
      allowedFileUrlDomains: ['127.0.0.1', 'localhost'],
    },
    emailAdapter,
    push: { adapter: pushAdapter },
    enforcePrivateUsers: false,
    allowClientClassCreation: true,
  });
  await api.start();

  const app = express();
  app.use('/parse', api.app);
  app.get('/nominatim/search', (req, res) => {
    const limit = parseInt(req.query.limit, 10) > 0 ? parseInt(req.query.limit, 10) : 10;
    res.json(searchPlaces(req.query.q, limit));
  });
  app.listen(PORT, HOST, () => {
    console.log(`parse-server running on http://${HOST}:${PORT}/parse`);
  });
}

main().catch(err => {
  console.error(err);
  process.exit(1);
});
