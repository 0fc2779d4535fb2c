// Stand-in for a mail service: Parse Server's e-mail adapter that writes each message as a file in CRG_MAIL_DIR (default /tmp/crg-mail) and sends nothing.
const fs = require('fs');
const path = require('path');

const mailDir = process.env.CRG_MAIL_DIR || '/tmp/crg-mail';
let count = 0;

async function sendMail({ to, subject, text }) {
    await fs.promises.mkdir(mailDir, { recursive: true });
    count += 1;
    const name = `${Date.now()}-${process.pid}-${count}.eml`;
    const body = `To: ${to}\nSubject: ${subject}\nDate: ${new Date().toUTCString()}\n\n${text}\n`;
    await fs.promises.writeFile(path.join(mailDir, name), body);
    return name;
}

module.exports = { sendMail, mailDir };
