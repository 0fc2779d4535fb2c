// Sample data loader for the stand-in back end: clears the app's classes and users, then loads data/*.json through the REST API with the master key.
// A value {"__upload": name, "color": "rrggbb"} becomes an uploaded one-colour PNG; {"__upload": name, "path": file} uploads that file.
const fs = require('fs');
const path = require('path');
const zlib = require('zlib');

const SERVER = process.env.CRG_SERVER_URL || 'http://127.0.0.1:1337/parse';
const HEADERS = { 'X-Parse-Application-Id': 'CRGAppId', 'X-Parse-Master-Key': 'CRGMasterKey' };
const DATA_CLASSES = ['ProductsType', 'Products', 'Reactions', 'DashBoard', 'ContactInfo', 'Articles', 'AppVersion'];
// Written by the app or the cloud code: emptied on each load and made to exist with the columns
// that are queried before the first row is written (PostgreSQL fails a query on a missing column).
const pointer = targetClass => ({ type: 'Pointer', targetClass });
const USER_CLASSES = {
    Favourites: { user: pointer('_User'), product: pointer('Products'), reaction: pointer('Reactions') },
    History: { user: pointer('_User'), product: pointer('Products'), historyType: { type: 'String' } },
    UserProfile: { user: pointer('_User') },
    CustomChemistry: {},
};

async function call(method, route, body, contentType) {
    const headers = { ...HEADERS, 'Content-Type': contentType || 'application/json' };
    const response = await fetch(SERVER + route, {
        method,
        headers,
        body: body === undefined ? undefined : (Buffer.isBuffer(body) ? body : JSON.stringify(body)),
    });
    const json = await response.json();
    if (!response.ok) {
        const error = new Error(`${method} ${route}: ${response.status} ${JSON.stringify(json)}`);
        error.code = json.code;
        throw error;
    }
    return json;
}

function solidPng(hex, size = 16) {
    const rgb = Buffer.from(hex, 'hex');
    const row = Buffer.concat([Buffer.from([0]), Buffer.alloc(size * 3, rgb)]);
    const chunk = (type, data) => {
        const length = Buffer.alloc(4);
        length.writeUInt32BE(data.length);
        const crc = Buffer.alloc(4);
        crc.writeUInt32BE(zlib.crc32(Buffer.concat([Buffer.from(type), data])));
        return Buffer.concat([length, Buffer.from(type), data, crc]);
    };
    const header = Buffer.alloc(13);
    header.writeUInt32BE(size, 0);
    header.writeUInt32BE(size, 4);
    header.set([8, 2, 0, 0, 0], 8); // 8-bit RGB
    return Buffer.concat([
        Buffer.from([0x89, 0x50, 0x4e, 0x47, 0x0d, 0x0a, 0x1a, 0x0a]),
        chunk('IHDR', header),
        chunk('IDAT', zlib.deflateSync(Buffer.concat(Array(size).fill(row)))),
        chunk('IEND', Buffer.alloc(0)),
    ]);
}

async function upload(spec) {
    const name = spec.__upload;
    const data = spec.path ? fs.readFileSync(path.resolve(__dirname, spec.path)) : solidPng(spec.color);
    const type = name.endsWith('.mp4') ? 'video/mp4' : 'image/png';
    const file = await call('POST', `/files/${encodeURIComponent(name)}`, data, type);
    return { __type: 'File', name: file.name };
}

async function clearClass(className) {
    const route = className === '_User' ? '/users' : className === '_Session' ? '/sessions' : `/classes/${className}`;
    for (;;) {
        const { results } = await call('GET', `${route}?limit=500`);
        if (results.length === 0) {
            return;
        }
        for (const row of results) {
            for (const value of Object.values(row)) {
                if (value && value.__type === 'File') {
                    await call('DELETE', `/files/${encodeURIComponent(value.name)}`).catch(() => {});
                }
            }
            await call('DELETE', `${route}/${row.objectId}`);
        }
    }
}

async function ensureClass(className, fields) {
    let schema;
    try {
        schema = await call('GET', `/schemas/${className}`);
    } catch (error) {
        if (error.code !== 103) {
            throw error;
        }
        await call('POST', `/schemas/${className}`, { className, fields });
        return;
    }
    const missing = Object.keys(fields).filter(name => !schema.fields[name]);
    if (missing.length > 0) {
        await call('PUT', `/schemas/${className}`,
            { className, fields: Object.fromEntries(missing.map(name => [name, fields[name]])) });
    }
}

async function main() {
    for (const className of [...DATA_CLASSES, ...Object.keys(USER_CLASSES), '_Session', '_User']) {
        await clearClass(className);
    }
    for (const [className, fields] of Object.entries(USER_CLASSES)) {
        await ensureClass(className, fields);
    }
    for (const className of DATA_CLASSES) {
        const rows = JSON.parse(fs.readFileSync(path.join(__dirname, 'data', `${className}.json`), 'utf8'));
        for (const row of rows) {
            for (const [key, value] of Object.entries(row)) {
                if (value && value.__upload) {
                    row[key] = await upload(value);
                }
            }
            await call('POST', `/classes/${className}`, row);
        }
        console.log(`${className}: ${rows.length} rows`);
    }
}

main().catch(error => {
    console.error(error.message);
    process.exit(1);
});
