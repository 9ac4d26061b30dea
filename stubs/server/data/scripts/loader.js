// Stand-in for the app's API server (a plain stand-in, not the real one): a source loader script.
// One template gives /scripts/yk.js (site youku), qq.js (qq), bd.js (baiduyun), base.js (general),
// each served Base64-encoded, and the inline source_template of /api/common/configs (no site).
// ES5 only. The server fills in the site and its own base URL. resolve() asks the server for the
// play URLs of a page and hands the JSON text ([{level, url, m3u8}]) to window.loader.onResult.
function resolve(page, pid, vid, level, src, extra) {
    var url = "${base}/tp/resolve?page=" + encodeURIComponent(page) + "&level=" + level
            + "&src=" + encodeURIComponent(src || "${site}");
    var xhr = new XMLHttpRequest();
    xhr.open("GET", url, true);
    xhr.onreadystatechange = function () {
        if (xhr.readyState === 4) {
            window.loader.onResult(xhr.status === 200 ? xhr.responseText : "[]");
        }
    };
    xhr.send();
}
