// Stand-in for LinkedIn's sign-in service: authorisation page, code-for-token exchange and member profile, held in memory and mounted at /linkedin.
const crypto = require('crypto');
const express = require('express');

const members = new Map(); // member id -> profile
const codes = new Map(); // authorisation code -> { id, redirectUri }
const tokens = new Map(); // access token -> member id

// The same e-mail address is the same member, also across restarts.
function memberId(email) {
    return crypto.createHash('sha256').update(email.trim().toLowerCase()).digest('hex').slice(0, 12);
}

function randomToken() {
    return crypto.randomBytes(24).toString('hex');
}

function esc(value) {
    return String(value || '').replace(/[&<>"']/g, c => `&#${c.charCodeAt(0)};`);
}

function page(fields, error) {
    const input = (name, label, type) =>
        `<p><label>${label}<br><input name="${name}" type="${type || 'text'}" value="${esc(fields[name])}"></label></p>`;
    return `<!DOCTYPE html>
<html><head><meta name="viewport" content="width=device-width"><title>Sign in with LinkedIn</title></head>
<body>
<h1>Sign in with LinkedIn</h1>
<p>Stand-in sign-in page: enter the member's details.</p>
${error ? `<p style="color:#b00">${esc(error)}</p>` : ''}
<form method="post" action="authorization">
<input type="hidden" name="redirect_uri" value="${esc(fields.redirect_uri)}">
<input type="hidden" name="state" value="${esc(fields.state)}">
${input('firstName', 'First name')}
${input('lastName', 'Last name')}
${input('emailAddress', 'E-mail', 'email')}
${input('companyName', 'Company')}
<p><button type="submit">Allow</button></p>
</form>
</body></html>`;
}

function withQuery(uri, params) {
    const query = Object.keys(params)
        .filter(key => params[key])
        .map(key => `${key}=${encodeURIComponent(params[key])}`)
        .join('&');
    return uri + (uri.includes('?') ? '&' : '?') + query;
}

const router = express.Router();
router.use(express.urlencoded({ extended: false }));
router.use(express.json());

// GET authorization?redirect_uri=...&state=...: the page where the person enters the member.
router.get('/authorization', (req, res) => {
    if (!req.query.redirect_uri) {
        return res.status(400).send('redirect_uri is required');
    }
    res.type('html').send(page(req.query));
});

// The page's form: records the member and sends the browser back with a one-time code.
router.post('/authorization', (req, res) => {
    const form = req.body || {};
    if (!form.redirect_uri) {
        return res.status(400).send('redirect_uri is required');
    }
    if (!form.firstName || !form.emailAddress) {
        return res.status(400).type('html').send(page(form, 'First name and e-mail are required.'));
    }
    const id = memberId(form.emailAddress);
    members.set(id, {
        id,
        firstName: form.firstName.trim(),
        lastName: (form.lastName || '').trim(),
        emailAddress: form.emailAddress.trim(),
        companyName: (form.companyName || '').trim(),
    });
    const code = randomToken();
    codes.set(code, { id, redirectUri: form.redirect_uri });
    res.redirect(302, withQuery(form.redirect_uri, { code, state: form.state }));
});

// POST accessToken (grant_type=authorization_code, code, redirect_uri): a code is good once.
router.post('/accessToken', (req, res) => {
    const body = req.body || {};
    const entry = codes.get(body.code);
    if (body.grant_type !== 'authorization_code' || !entry
        || (body.redirect_uri && body.redirect_uri !== entry.redirectUri)) {
        return res.status(400).json({ error: 'invalid_grant', error_description: 'Unknown, used or mismatched code' });
    }
    codes.delete(body.code);
    const accessToken = randomToken();
    tokens.set(accessToken, entry.id);
    res.json({ access_token: accessToken, expires_in: 5184000 });
});

function memberForToken(token) {
    const id = token && tokens.get(token);
    return id ? members.get(id) : null;
}

// GET me with "Authorization: Bearer <token>": the member's profile.
router.get('/me', (req, res) => {
    const match = /^Bearer\s+(\S+)$/i.exec(req.get('Authorization') || '');
    const member = match && memberForToken(match[1]);
    if (!member) {
        return res.status(401).json({ error: 'invalid_token' });
    }
    res.json(member);
});

module.exports = { router, memberForToken };
