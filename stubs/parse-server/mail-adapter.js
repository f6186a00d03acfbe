// Stand-in mail adapter: no mail server runs here, so each mail's link is appended to mails.txt
// as a line "<e-mail address> <link>".
const fs = require('fs');
const path = require('path');

function write(address, link) {
  fs.appendFileSync(path.join(__dirname, 'mails.txt'), address + ' ' + link + '\n');
}

module.exports = () => ({
  sendMail: ({ to, text }) => write(to, text),
  sendVerificationEmail: ({ link, user }) => write(user.get('email'), link),
  sendPasswordResetEmail: ({ link, user }) => write(user.get('email'), link),
});
