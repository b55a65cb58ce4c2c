#!/bin/sh
# Rebuilds src/main/assets/miku_live/miku_live.zip (miku_live.db at its root) from miku_live.sql.
set -e
cd "$(dirname "$0")"
python3 - miku_live.sql ../assets/miku_live/miku_live.zip <<'PY'
import os, sqlite3, sys, tempfile, zipfile
sql, out = sys.argv[1], sys.argv[2]
tmp = tempfile.mkdtemp()
db = os.path.join(tmp, "miku_live.db")
con = sqlite3.connect(db)
with open(sql, encoding="utf-8") as f:
    con.executescript(f.read())
con.commit()
con.close()
os.makedirs(os.path.dirname(out), exist_ok=True)
info = zipfile.ZipInfo("miku_live.db", date_time=(2014, 1, 1, 0, 0, 0))
info.compress_type = zipfile.ZIP_DEFLATED
info.external_attr = 0o644 << 16
with zipfile.ZipFile(out, "w") as z, open(db, "rb") as f:
    z.writestr(info, f.read())
os.remove(db)
os.rmdir(tmp)
print("wrote", out)
PY
