// Fills a page's result table from its search resource under /api/1rx (the idToken cookie signs the
// call): <table class="search" data-method="POST" data-url="/api/1rx/v1/orders/search">, with an
// optional <form class="search"> whose text field becomes the request's searchText.
function onerxSearch(table, searchText) {
  var post = table.dataset.method === 'POST';
  var url = table.dataset.url + (post ? '' : '?limit=50&offset=0');
  var init = {method: table.dataset.method, credentials: 'same-origin', headers: {'Content-Type': 'application/json'}};
  if (post) {
    init.body = JSON.stringify({limit: 50, offset: 0, searchText: searchText || null});
  }
  fetch(url, init).then(function (r) { return r.json(); }).then(function (json) {
    var rows = json.data && json.data.items ? json.data.items : (json.data || json);
    table.innerHTML = '';
    if (!Array.isArray(rows) || rows.length === 0) {
      table.insertRow().insertCell().textContent = json.error ? json.error.message : 'Nothing found.';
      return;
    }
    var columns = Object.keys(rows[0]);
    var head = table.createTHead().insertRow();
    columns.forEach(function (c) { var th = document.createElement('th'); th.textContent = c; head.appendChild(th); });
    var body = table.createTBody();
    rows.forEach(function (row) {
      var tr = body.insertRow();
      columns.forEach(function (c) {
        var v = row[c];
        tr.insertCell().textContent = v === null || v === undefined ? '' : (typeof v === 'object' ? JSON.stringify(v) : v);
      });
    });
  });
}
document.addEventListener('DOMContentLoaded', function () {
  document.querySelectorAll('table.search').forEach(function (table) {
    var form = document.querySelector('form.search');
    if (form) {
      form.addEventListener('submit', function (e) { e.preventDefault(); onerxSearch(table, form.elements.searchText.value); });
    }
    onerxSearch(table);
  });
});
