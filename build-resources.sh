#!/usr/bin/env bash
set -euo pipefail
t=target
rm -rf $t/aars $t/gen && mkdir -p $t/aars $t/gen $t/classes/com/android/tools
res=() pkgs=()
for aar in $t/aar/*.aar; do
  d=$t/aars/$(basename $aar)
  unzip -qo $aar -d $d
  [ ! -f $d/classes.jar ] || unzip -qo $d/classes.jar -d $t/classes
  [ -d $d/res ] || continue
  # aapt 10 knows only the long form of an id
  grep -rl '<id name=' $d/res | xargs -r sed -i 's/<id name=/<item type="id" name=/g' || true
  res+=(-S $d/res) pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml))
done
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/gen --extra-packages $(IFS=:; echo "${pkgs[*]}") \
  -F $t/classes/resources.ap_
javac -nowarn -d $t/classes $(find $t/gen -name '*.java')
printf "android_merged_manifest=$PWD/src/main/AndroidManifest.xml\nandroid_resource_apk=$PWD/$t/classes/resources.ap_\n\
android_custom_package=com.dbqltq2.ltq\n" > $t/classes/com/android/tools/test_config.properties
