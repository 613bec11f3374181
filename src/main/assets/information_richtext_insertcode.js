// Appended (inside <script>) to the rich-text pages of hospital information and admission
// notices. The activity calls these functions through evaluateJavascript.

// Read-aloud: the sentence being spoken (font id highId) is highlighted, the previous one
// (normalId) goes back to normal.
function hightLight(normalId, highId) {
    var normal = document.getElementById(normalId);
    if (normal) {
        normal.style.backgroundColor = "";
        normal.style.color = "";
    }
    var high = document.getElementById(highId);
    if (high) {
        high.style.backgroundColor = "#FFD54F";
        high.style.color = "#000000";
    }
}

// Top of the element in CSS pixels from the top of the document, or 0 if there is none.
function getPositionY(id) {
    var el = document.getElementById(id);
    var y = 0;
    while (el) {
        y += el.offsetTop;
        el = el.offsetParent;
    }
    return Math.round(y);
}

function pageTop(el) {
    var y = 0;
    while (el) {
        y += el.offsetTop;
        el = el.offsetParent;
    }
    return Math.round(y);
}

// "url&qaq2top&qaq2height" per element, joined with "&qaq1".
function sourceInfos(elements, urlOf) {
    var infos = [];
    for (var i = 0; i < elements.length; i++) {
        var url = urlOf(elements[i]);
        if (url) {
            infos.push(url + "&qaq2" + pageTop(elements[i]) + "&qaq2" + Math.round(elements[i].offsetHeight));
        }
    }
    return infos.join("&qaq1");
}

function getImgInfos() {
    return sourceInfos(document.getElementsByTagName("img"), function (img) {
        return img.src;
    });
}

function getVideoInfos() {
    return sourceInfos(document.getElementsByTagName("video"), function (video) {
        if (video.src) {
            return video.src;
        }
        var source = video.getElementsByTagName("source")[0];
        return source ? source.src : "";
    });
}
