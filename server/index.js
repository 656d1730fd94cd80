// Parse Server at /parse plus the static sample files of ./public at /public, in one process on 127.0.0.1.
// Settings come from the environment (start.sh exports parse.env) and config.json.
const path = require('path');
process.env.PARSE_SERVER_LOGS_FOLDER ||= path.join(__dirname, 'run', 'parse-logs');
const express = require('express');
const { ParseServer } = require('parse-server');
const config = require('./config.json');

const env = process.env;
const port = Number(env.PARSE_PORT || 1337);
const { host, mountPath } = config;

(async () => {
  const api = new ParseServer({
    ...config,
    appId: env.PARSE_APP_ID,
    masterKey: env.PARSE_MASTER_KEY,
    serverURL: `http://${host}:${port}${mountPath}`,
    databaseURI: `postgres://${env.PG_USER}:${encodeURIComponent(env.PG_PASSWORD)}@127.0.0.1:${env.PG_PORT}/${env.PG_DB}`,
    logsFolder: env.PARSE_SERVER_LOGS_FOLDER,
  });
  await api.start();
  const app = express();
  app.use(mountPath, api.app);
  app.use('/public', express.static(path.join(__dirname, 'public')));
  app.listen(port, host, err => {
    if (err) { console.error(err.message); process.exit(1); }
    console.log(`parse-server running on http://${host}:${port}${mountPath}, static files at /public`);
  });
  for (const sig of ['SIGTERM', 'SIGINT']) process.on(sig, () => process.exit(0));
})().catch(e => { console.error(e); process.exit(1); });
