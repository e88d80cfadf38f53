// Sample content of the content server stand-in: the script that the "classic" story layouts share.
var p = {};
location.hash.substring(1).split('&').forEach(function (kv) {
  var i = kv.indexOf('='); p[kv.substring(0, i)] = decodeURIComponent(kv.substring(i + 1));
});
document.body.className = p.mode == '1' ? 'night' : '';
document.body.style.fontSize = p.fontSize + 'px';
function load(url, done) {
  var x = new XMLHttpRequest(); x.open('GET', url, true);
  x.onload = function () { done(x.responseText); }; x.send();
}
var issue = '../../../' + p.issueID + '/';
load(issue + p.storyID + '/story.html', function (html) { document.getElementById('story').innerHTML = html; });
load(issue + p.tocID + '.js', function (text) {
  JSON.parse(text).section.stories.forEach(function (s) {
    if (s.id == p.storyID) document.getElementById('title').textContent = s.title;
  });
});
document.addEventListener('click', function (e) {
  var t = e.target;
  e.preventDefault();
  if (t.tagName == 'A') location.href = 'amreader:hyperlink/' + t.getAttribute('href');
  else if (t.tagName == 'IMG') location.href = 'amreader:media/gallery:' + p.issueID + '/' + p.storyID + '/' + t.getAttribute('src').split('/').pop();
  else location.href = 'amreader:clickBody';
});
