// Stand-in for the app's own cloud code on its hosted Parse back end: version check, favourites, enquiry mail, profile link.
const emailAdapter = require('../email-adapter');

const ENQUIRY_TO = process.env.CRG_ENQUIRY_TO || 'samples@example.com';

function requireUser(request) {
    if (!request.user) {
        throw new Parse.Error(Parse.Error.INVALID_SESSION_TOKEN, 'Please sign in first.');
    }
    return request.user;
}

// Negative when version a is older than b: "3.2" < "3.10" < "4".
function compareVersions(a, b) {
    const pa = String(a).split('.').map(Number);
    const pb = String(b).split('.').map(Number);
    for (let i = 0; i < Math.max(pa.length, pb.length); i++) {
        const diff = (pa[i] || 0) - (pb[i] || 0);
        if (diff !== 0) {
            return diff;
        }
    }
    return 0;
}

// params appVersion, deviceType, osVersion; the app parses the result as a JSON string.
Parse.Cloud.define('AppVersionUpdateCheckForAndroid', async request => {
    const appVersion = request.params.appVersion;
    const row = await new Parse.Query('AppVersion').equalTo('platform', 'android').first({ useMasterKey: true });
    const answer = { title: '', message: '', actionType: 'none', frequency: 0 };
    if (row && appVersion) {
        answer.frequency = row.get('frequency') || 0;
        if (compareVersions(appVersion, row.get('minimumVersion')) < 0) {
            answer.actionType = 'force';
            answer.title = row.get('forceTitle');
            answer.message = row.get('forceMessage');
        } else if (compareVersions(appVersion, row.get('latestVersion')) < 0) {
            answer.actionType = 'update';
            answer.title = row.get('updateTitle');
            answer.message = row.get('updateMessage');
        }
    }
    return JSON.stringify(answer);
});

// Constants.favoriteMethod: params productId or reactionId; returns the user's Favourites row for
// that item, made when missing.
Parse.Cloud.define('saveFavorite', async request => {
    const user = requireUser(request);
    const { productId, reactionId } = request.params;
    if (!productId && !reactionId) {
        throw new Parse.Error(Parse.Error.INVALID_QUERY, 'productId or reactionId is required.');
    }
    const column = productId ? 'product' : 'reaction';
    const item = await new Parse.Query(productId ? 'Products' : 'Reactions')
        .get(productId || reactionId, { useMasterKey: true });
    const existing = await new Parse.Query('Favourites')
        .equalTo('user', user)
        .equalTo(column, item)
        .first({ useMasterKey: true });
    if (existing) {
        return existing;
    }
    const favourite = new Parse.Object('Favourites');
    favourite.set('user', user);
    favourite.set(column, item);
    favourite.setACL(new Parse.ACL(user));
    await favourite.save(null, { useMasterKey: true });
    // Read back so the reply holds pointers, as a query's rows do, not the user with its session.
    return new Parse.Query('Favourites').get(favourite.id, { useMasterKey: true });
});

// Constants.customMailmethod: params productId and historyType; records the request in History
// and mails the enquiry with the product and the user's profile.
Parse.Cloud.define('sendEnquiryMail', async request => {
    const user = requireUser(request);
    const historyType = request.params.historyType || 'Quote';
    if (!request.params.productId) {
        throw new Parse.Error(Parse.Error.INVALID_QUERY, 'productId is required.');
    }
    const product = await new Parse.Query('Products').get(request.params.productId, { useMasterKey: true });
    const profile = await new Parse.Query('UserProfile').equalTo('user', user).first({ useMasterKey: true });

    const history = new Parse.Object('History');
    history.set('user', user);
    history.set('product', product);
    history.set('historyType', historyType);
    history.setACL(new Parse.ACL(user));
    await history.save(null, { useMasterKey: true });

    const field = (object, key) => (object && object.get(key)) || '';
    const address = ['street', 'city', 'areaCode', 'country'].map(key => field(profile, key)).filter(Boolean);
    const text = [
        `${historyType} request from the Catalytic Reaction Guide app`,
        '',
        'Product Details:',
        `Product Name: ${field(product, 'btnShortName')}`,
        `Catalogue Number: ${field(product, 'btnCatalogueId')}`,
        `CAS: ${field(product, 'cas')}`,
        '',
        'Profile Details:',
        `Name: ${[field(profile, 'firstName'), field(profile, 'lastName')].filter(Boolean).join(' ')}`,
        `Company: ${field(profile, 'companyName')}`,
        `Email: ${field(profile, 'email') || user.get('email') || user.get('username')}`,
        `Phone: ${field(profile, 'phoneNumber')}`,
        `Address: ${address.join(', ')}`,
    ].join('\n');
    await emailAdapter.sendMail({
        to: ENQUIRY_TO,
        subject: `${historyType}: ${field(product, 'btnShortName')} (${field(product, 'btnCatalogueId')})`,
        text,
    });
    return history.id;
});

// ProfileEditActivity waits for the user's userProfile pointer after saving a profile.
Parse.Cloud.afterSave('UserProfile', async request => {
    const owner = request.object.get('user');
    if (!owner) {
        return;
    }
    const user = await new Parse.Query(Parse.User).get(owner.id, { useMasterKey: true });
    const linked = user.get('userProfile');
    if (!linked || linked.id !== request.object.id) {
        user.set('userProfile', request.object);
        await user.save(null, { useMasterKey: true });
    }
});
