// Stand-in for the app's hosted back end: Parse Server (npm) on PostgreSQL with the app's cloud code, the e-mail stand-in and the LinkedIn sign-in stand-in, on 127.0.0.1:1337.
const fs = require('fs');
const path = require('path');

// The files adapter keeps files under ./files and the logger writes ./logs, so the server runs
// in a scratch folder; set before Parse Server is loaded.
const runDir = process.env.CRG_RUN_DIR || '/tmp/crg-parse';
fs.mkdirSync(runDir, { recursive: true });
process.chdir(runDir);

const express = require('express');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');
const emailAdapter = require('./email-adapter');
const linkedin = require('./linkedin');

const port = Number(process.env.CRG_PORT || 1337);
const serverURL = `http://127.0.0.1:${port}/parse`;
const databaseURI = process.env.CRG_DATABASE_URI
    || `postgres://postgres@127.0.0.1:${process.env.CRG_PG_PORT || 54320}/crg`;

async function main() {
    const server = new ParseServer({
        appId: 'CRGAppId',
        clientKey: 'CRGClientKey',
        masterKey: 'CRGMasterKey',
        databaseURI,
        serverURL,
        publicServerURL: serverURL,
        appName: 'Catalytic Reaction Guide',
        cloud: path.join(__dirname, 'cloud', 'main.js'),
        allowCustomObjectId: true,
        // The upload tool (UploadActivity) saves files without a signed-in user.
        fileUpload: { enableForPublic: true },
        filesAdapter: new FSFilesAdapter({ filesSubDirectory: 'crg' }),
        emailAdapter,
        verifyUserEmails: false,
        auth: { linkedin: { module: path.join(__dirname, 'linkedin-auth.js') } },
    });
    await server.start();

    const app = express();
    app.use('/parse', server.app);
    app.use('/linkedin', linkedin.router);
    app.listen(port, '127.0.0.1', () => {
        console.log(`Parse Server at ${serverURL}, LinkedIn stand-in at http://127.0.0.1:${port}/linkedin/`);
    });
}

main().catch(err => {
    console.error(err);
    process.exit(1);
});
