// Stand-in for LinkedIn's token check: Parse auth adapter "linkedin" that accepts authData { id, access_token } when the LinkedIn stand-in issued that token to that member.
const { memberForToken } = require('./linkedin');

module.exports = {
    validateOptions() {
        // Parse Server builds this provider on its own LinkedIn adapter, whose beforeFind would
        // ask LinkedIn itself; validateAuthData below does the check instead.
        this.beforeFind = undefined;
    },

    validateAppId() {
        return Promise.resolve();
    },

    validateAuthData(authData) {
        const member = memberForToken(authData && authData.access_token);
        if (!member || member.id !== authData.id) {
            throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'LinkedIn auth is invalid for this user.');
        }
        return Promise.resolve();
    },
};
